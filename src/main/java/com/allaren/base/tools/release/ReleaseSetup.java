package com.allaren.base.tools.release;

import android.app.Application;
import android.util.Log;

import com.allaren.base.tools.Logger;

/**
 * Release builds log only warnings and errors, under the app's package name.
 */
public class ReleaseSetup
{
    public static void init(final Application app)
    {
        Logger.setPrinter(new Logger.Printer()
        {
            @Override
            public void print(int priority, String tag, String message)
            {
                if (priority >= Log.WARN) super.print(priority, app.getPackageName(), message);
            }
        });
    }
}
