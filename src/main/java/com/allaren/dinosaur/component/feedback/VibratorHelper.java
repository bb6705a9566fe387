/*
 * Runs one vibration at a time through a shared Vibrator: vibrate sets a flag, starts the
 * vibration and posts a delayed message to the main-looper handler, which clears the flag once the
 * duration plus a margin has passed.
 */
package com.allaren.dinosaur.component.feedback;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;

import com.allaren.dinosaur.App;

/**
 * Vibrator helper class
 */
public class VibratorHelper {

    private static final int FLAG_VIBRATING = 1000;

    private static VibratorHelper instance;

    private Vibrator vibrator;

    private boolean vibrating;

    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only the unlock message is acted on; any other what value leaves the flag as it is.
            if (msg.what == FLAG_VIBRATING) {
                vibrating = false;// unlock
            }
        }
    };

    public static VibratorHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (VibratorHelper.class) {
                if (instance == null) {
                    // An Activity is swapped for its application context so the singleton never
                    // holds an Activity; a null context falls back to App.appContext.
                    context = (context == null) ? App.appContext : (context instanceof Activity) ? context.getApplicationContext() : context;
                    instance = new VibratorHelper();
                    // If the service lookup throws, vibrator stays null and every later vibrate
                    // call does nothing.
                    try {
                        instance.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return instance;
    }

    public synchronized void vibrate(long duration) {
        // Calls made while the flag is set are dropped, not queued, so a 40 ms call followed 20 ms
        // later by another yields one vibration.
        if (!vibrating && vibrator != null) {
            // 确保只播放一次震动
            if (vibrator.hasVibrator()) {
                vibrator.cancel();
            }
            // lock
            vibrating = true;
            vibrator.vibrate(duration);
            // 10ms 是冗余时间！用来确保锁定时效性，时间过去之后解锁，继续正常运用
            // 例如 duration = 40ms，+ 10ms确保锁定时机大于震动时间
            handler.sendEmptyMessageDelayed(FLAG_VIBRATING, duration + 10);
        }
    }
}
