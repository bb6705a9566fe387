// Stand-in for Tencent Bugly's CrashReport (crash reporting SDK, not served by any registry).
// Only the member App calls. Nothing is sent anywhere: an uncaught exception is written to the
// Android log with the app id, then passed on to the handler that was there before.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    private static String appId;

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        if (CrashReport.appId != null) return;
        CrashReport.appId = appId;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                Log.e("CrashReport", "crash in " + thread.getName() + " (app " + CrashReport.appId + ")", e);
                if (previous != null) previous.uncaughtException(thread, e);
            }
        });
    }
}
