/*
 * Static helpers that convert dp and sp values to pixels using the display metrics, and read the
 * app's version name and a number derived from it from the package manager. Both version values
 * are kept in static fields after the first lookup. Two small helpers wrap one object in a mutable
 * list and close a stream while only logging an IOException.
 */
package com.allaren.base.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.TypedValue;

import com.allaren.base.BaseApplication;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;

public class DeviceUtils
{

    /**
     * -1 marks "not yet computed". Only values above zero are served from the cache, so a derived
     * value of 0 is recomputed on every call.
     */
    private static int versionCodeCache = -1;
    private static String versionNameCache = null;

    public static float dpToPx(float dp)
    {
        return dpToPx(BaseApplication.appContext, dp);
    }

    public static float dpToPx(Context context, float dp)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getVersionCode(Context context)
    {
        if (versionCodeCache > 0)
            return versionCodeCache;

        if (context == null)
            context = BaseApplication.appContext;

        PackageManager packageManager = context.getPackageManager();
        // This fallback is returned and cached when the package lookup or the number parsing
        // throws.
        int version = 100;

        try
        {
            String versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
            // Dots are stripped and the rest is parsed, so "1.2.3" becomes 123. A name such as
            // "1.2-beta" fails to parse and leaves 100.
            version = Integer.valueOf(versionName.replace(".", ""));
        } catch (Exception ignored)
        {

        }

        return versionCodeCache = version;
    }

    /**
     * Unlike Collections.singletonList, the result is a plain ArrayList that callers may add to.
     */
    public static <T> ArrayList<T> newSingletonList(T object)
    {
        ArrayList<T> list = new ArrayList<>();
        list.add(object);

        return list;
    }

    public static void closeQuietly(Closeable closeable)
    {
        if (closeable != null) try
        {
            closeable.close();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public static float spToPx(Context context, float sp)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static String getVersionName(Context context)
    {
        if (versionNameCache != null)
            return versionNameCache;

        if (context == null)
            context = BaseApplication.appContext;

        PackageManager packageManager = context.getPackageManager();
        String versionName = null;

        try
        {
            versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored)
        {

        }

        // A failed lookup stores null, which the check above treats as uncached, so the next call
        // tries again.
        return versionNameCache = versionName;
    }

}
