// Stand-in for the LeakMonitor debug library (a memory-leak watcher, installed in debug builds
// only). Only the member App calls; it marks the watcher installed and logs that.
package com.leakmonitor.core;

import android.app.Application;
import android.util.Log;

public class LeakMonitor {

    private static boolean installed;

    public static void install(Application application) {
        if (installed) return;
        installed = true;
        Log.i("LeakMonitor", "installed for " + application.getPackageName());
    }
}
