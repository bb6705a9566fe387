/*
 * Reports exceptions according to BaseApplication.debugMode. In debug mode a RuntimeException is
 * logged through the tools Logger and rethrown; otherwise the exception goes to the Android log
 * and execution continues.
 */
package com.allaren.base.util;

import android.content.Context;
import android.util.Log;

import com.allaren.base.BaseApplication;

public class Logger
{
    public static void requireContext(Context context)
    {
        if (!BaseApplication.debugMode)
        {
            return;
        }

        if (context == null)
        {
        }
    }

    public static void handleException(Exception e)
    {
        if (BaseApplication.debugMode && e instanceof RuntimeException)
        {
            com.allaren.base.tools.Logger.d("debug异常：" + e.getMessage());
            throw (RuntimeException) e;
        }

        Log.e("exception", e.getMessage(), e);
        logException(e);
    }

    /**
     * The throw helpers wrap the message in an exception and pass it to handleException, so they
     * throw only in debug mode and return normally otherwise.
     */
    public static void throwIllegalState(String msg)
    {
        handleException(new IllegalStateException(msg));
    }

    public static void logException(Exception e)
    {
        if (BaseApplication.debugMode)
        {
        }
    }

    public static void throwIllegalArgument(String message)
    {
        handleException(new IllegalArgumentException(message));
    }

    public static void throwBadArgument(String message)
    {
        handleException(new IllegalArgumentException(message));
    }

}
