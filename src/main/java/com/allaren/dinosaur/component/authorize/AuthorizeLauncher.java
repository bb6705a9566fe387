/*
 * Opens the QQ or WeChat authorization screen for a result and passes the app id under the AppID
 * extra. The caller reads the status, open id and token from the returned intent in
 * onActivityResult.
 */
package com.allaren.dinosaur.component.authorize;

import android.app.Activity;
import android.content.Intent;

public class AuthorizeLauncher {

    public static void startQQAuthorize(Activity context, int requestCode, String appId) {
        Intent intent = new Intent(context, QQAuthorizeActivity.class);
        intent.putExtra("AppID", appId);
        context.startActivityForResult(intent, requestCode);
        // Zero animation ids, so the transparent screen opens with no visible transition.
        context.overridePendingTransition(0, 0);
    }

    public static void startWxAuthorize(Activity context, int requestCode, String appId) {
        Intent intent = new Intent(context, WxAuthorizeActivity.class);
        intent.putExtra("AppID", appId);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(0, 0);
    }
}
