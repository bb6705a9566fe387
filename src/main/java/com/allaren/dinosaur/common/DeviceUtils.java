/*
 * Supplies Context fallbacks and a per-install device identifier, extending the base DeviceUtils
 * so callers reach both sets of helpers through one class.
 */
package com.allaren.dinosaur.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.allaren.dinosaur.App;

import java.util.UUID;

public class DeviceUtils extends com.allaren.base.tools.DeviceUtils {

    /**
     * 获取安全的context，避免获取View快照的时候出现"unable to add window. token null is not for an application" 的异常
     */
    public static Context getSafeContext(Context context) {
        // Null falls back to the global App.appContext and an Activity is swapped for its
        // application context, so the result never belongs to an Activity window; other contexts
        // pass through unchanged.
        Context newContext;
        if (context == null) {
            newContext = App.appContext;
        } else if (context instanceof Activity) {
            newContext = ((Activity) context).getApplicationContext();
        } else {
            newContext = context;
        }
        return newContext;
    }

    public static String getDeviceId(Context context) {
        if (context == null) {
            context = App.appContext;
        }

        // A random UUID is created on the first call and stored under "serial" in this private
        // prefs file, so the ID stays the same until app data is cleared; apply() writes in the
        // background while the new value is returned at once.
        SharedPreferences prefs = context.getSharedPreferences("adore-device-id",
                Context.MODE_PRIVATE);
        String id = prefs.getString("serial", null);

        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("serial", id);
            editor.apply();
        }
        return id;
    }

}
