// Stand-in for the DevInspector debug library (a developer inspection bridge, installed in debug
// builds only). Only the member App calls; it marks the inspector installed and logs that.
package com.devinspector.core;

import android.app.Application;
import android.util.Log;

public class DevInspector {

    private static boolean installed;

    public static void install(Application application) {
        if (installed) return;
        installed = true;
        Log.i("DevInspector", "installed for " + application.getPackageName());
    }
}
