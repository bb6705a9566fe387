/*
 * Thin wrappers over private-mode SharedPreferences files, looked up by name from the application
 * context. Every write opens its own editor and calls apply, so reads see the value at once while
 * the disk write happens in the background.
 */
package com.allaren.base.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.allaren.base.BaseApplication;

public class PrefsUtils
{

    public static SharedPreferences getPrefs(String prefs_name)
    {
        return BaseApplication.appContext.getSharedPreferences(prefs_name, Context.MODE_PRIVATE);
    }

    public static void remove(String prefs_name, String key)
    {
        SharedPreferences.Editor editor = getPrefs(prefs_name).edit();
        editor.remove(key);
        editor.apply();
    }

    public static void putInt(String prefs_name, String key, int value)
    {
        SharedPreferences.Editor editor = getPrefs(prefs_name).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putString(String prefs_name, String key, String value)
    {
        // Null is stored as an empty string, so a later getString for this key returns "" rather
        // than its default.
        value = value == null ? "" : value;
        SharedPreferences.Editor editor = getPrefs(prefs_name).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putBoolean(String prefs_name, String key, boolean value)
    {
        SharedPreferences.Editor editor = getPrefs(prefs_name).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static int getInt(String prefs_name, String key, int defaultValue)
    {
        // The default is returned only when the key is absent. A key that holds another type makes
        // SharedPreferences throw ClassCastException.
        return getPrefs(prefs_name).getInt(key, defaultValue);
    }

    public static String getString(String prefs_name, String key, String defaultValue)
    {
        return getPrefs(prefs_name).getString(key, defaultValue);
    }

    public static boolean getBoolean(String prefs_name, String key, boolean defaultValue)
    {
        return getPrefs(prefs_name).getBoolean(key, defaultValue);
    }
}
