package com.allaren.dinosaur.ui.video;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Drives the countdown with a Handler bound to the looper of the thread that creates the timer, so
 * onTick and onFinish run on that thread.
 */
public abstract class CountdownTimer {

    /**
     * Duration in millis from {@link #start()} until the countdown finishes.
     */
    private final long millisInFuture;

    /**
     * The interval in millis that the user receives callbacks
     */
    private final long countDownInterval;

    private long finishTime;

    /**
     * Starts true so that a message handled before start() does nothing.
     */
    private boolean cancelled = true;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Locks on the timer itself, so start() and cancel() cannot run midway through a tick.
            synchronized (CountdownTimer.this) {
                if (!cancelled) {
                    final long millisLeft = finishTime - SystemClock.elapsedRealtime();

                    // Nothing is scheduled after onFinish, so the message loop stops here.
                    if (millisLeft <= 0) {
                        onFinish();
                    } else if (millisLeft < countDownInterval) {
                        // no tick, just delay until done
                        sendMessageDelayed(obtainMessage(MSG), millisLeft);
                    } else {
                        // Sampled before onTick so the callback's own run time comes off the next
                        // delay. With a 1000 ms interval, a 300 ms onTick gives a 700 ms delay; a
                        // 2300 ms onTick gives -1300, raised to 700.
                        long lastTickStart = SystemClock.elapsedRealtime();
                        onTick(millisLeft);

                        // take into account user's onTick taking time to execute
                        long delay = lastTickStart + countDownInterval - SystemClock
                                .elapsedRealtime();

                        // special case: user's onTick took more than interval to
                        // complete, skip to next interval
                        while (delay < 0) delay += countDownInterval;

                        sendMessageDelayed(obtainMessage(MSG), delay);
                    }
                }
            }
        }
    };

    private static final int MSG = 1;

    /**
     * Callback fired on regular interval.
     *
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();

    /**
     * @param millisInFuture The number of millis in the future from the call to {@link #start()}
     *                       until the countdown is done and {@link #onFinish()} is called.
     * @param countDownInterval The interval along the way to receive {@link #onTick(long)} callbacks.
     */
    public CountdownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    /**
     * Cancel the countdown.
     */
    public synchronized final void cancel() {
        cancelled = true;
        handler.removeMessages(MSG);
    }

    /**
     * Start the countdown.
     */
    public synchronized final CountdownTimer start() {
        cancelled = false;
        // A non-positive duration calls onFinish synchronously inside start(), with no onTick.
        if (millisInFuture <= 0) {
            onFinish();
        } else {
            // elapsedRealtime keeps counting through wall-clock changes and deep sleep.
            finishTime = SystemClock.elapsedRealtime() + millisInFuture;
            handler.sendMessage(handler.obtainMessage(MSG));
        }
        return this;
    }
}
