/*
 * Abstract application base that does its setup only in the process whose name equals the package
 * name; any other process gets just the onOtherProcessCreate hook. In the main process, onCreate
 * stores the application context and the debug flag in static fields. It then installs a debug
 * Logger printer or runs the release setup, registers the activity stack and the lifecycle
 * tracker, and finally calls onMainProcessCreate. Foreground changes reach onForeground through
 * ForegroundCallback, while isAppInForeground checks process importance whenever it is asked.
 */
package com.allaren.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.allaren.base.tools.Logger;
import com.allaren.base.lifecycle.ActivityLifecycleTracker;
import com.allaren.base.tools.release.ReleaseSetup;

import java.util.List;

public abstract class BaseApplication extends Application {

    /**
     * Assigned only in the main process during onCreate; it stays null before that and in every
     * other process.
     */
    public static Context appContext;
    public static boolean debugMode;

    public static boolean isAppInForeground() {
        ActivityManager manager = (ActivityManager) BaseApplication.appContext.getSystemService(ACTIVITY_SERVICE);

        // Running tasks list only the app's own tasks on current platform versions, so the
        // process importance decides: true just when this package's process is in the foreground.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (appContext.getPackageName().equals(process.processName)
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Casts the context stored in onCreate back to this type, so it works only after the main
     * process has run onCreate.
     */
    public static BaseApplication getInstance() {
        return (BaseApplication) appContext;
    }

    /**
     * Reached through ForegroundCallback; it logs only when the app enters the foreground, and a
     * false value does nothing.
     */
    static void onForeground(boolean foreground) {
        if (foreground) {
            Logger.log("进入了前台");
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        if (!isMainProcess()) {
            onOtherProcessCreate();
            return;
        }

        // Both statics are set before initComponents and onMainProcessCreate so that those steps
        // and subclass hooks can read them.
        appContext = getApplicationContext();
        debugMode = isDebuggable();

        if (debugMode) {
            Logger.setPrinter(new Logger.Printer());
        } else {
            ReleaseSetup.init(this);
        }

        initComponents();
        onMainProcessCreate();
    }

    private void initComponents() {
        // The listener is added after registration so that ActivityStack's foreground changes are
        // forwarded to onForeground.
        ActivityStack.getInstance().register(this);
        ActivityStack.getInstance().addListener(ForegroundCallback.getInstance());

        ActivityLifecycleTracker.getInstance().register(this);
    }

    /**
     * True only when a running process has both this process's pid and a name equal to the package
     * name.
     */
    private boolean isMainProcess() {
        ActivityManager activityManager =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();

        for (ActivityManager.RunningAppProcessInfo info : procInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    protected void onMainProcessCreate() {

    }

    protected void onOtherProcessCreate() {

    }

    protected abstract boolean isDebuggable();

}
