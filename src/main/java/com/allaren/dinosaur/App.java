/*
 * Sets up app-wide services when the main process starts and passes memory-pressure callbacks to
 * the image loader. isDebuggable returns false here, so the leak and inspector tools are skipped
 * and crash reporting is the branch that runs in onMainProcessCreate.
 */
package com.allaren.dinosaur;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.allaren.base.BaseApplication;
import com.allaren.image.ImageLoader;
import com.devinspector.core.DevInspector;
import com.leakmonitor.core.LeakMonitor;
import com.tencent.bugly.crashreport.CrashReport;

public class App  extends BaseApplication {

    @Override
    protected boolean isDebuggable(){
        return false;
    }

    @Override
    protected void attachBaseContext(Context base){
        super.attachBaseContext(base);
        if (isDebuggable()){
        }
    }

    @Override
    protected void onMainProcessCreate(){
        super.onMainProcessCreate();
        if (isDebuggable()){
            LeakMonitor.install(this);
            DevInspector.install(this);
        }
        else {
            CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public void onLowMemory(){
        super.onLowMemory();
        // Below API 14, onLowMemory is the only memory signal the loader gets; from API 14 on,
        // onTrimMemory handles it instead, so each version informs the loader once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            ImageLoader.with(getBaseContext()).onLowMemory();
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public void onTrimMemory(int level){
        super.onTrimMemory(level);
        // Trim-memory levels reach the image loader from API 14 on, where onLowMemory leaves it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            ImageLoader.with(getBaseContext()).onTrimMemory(level);
        }
    }
}
