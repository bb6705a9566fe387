/*
 * Wraps MainActivity.closeDrawerLeft in a Runnable so the call can be handed to code that
 * schedules or posts runnables.
 */
package com.allaren.dinosaur.ui;

final class CloseDrawerRunnable implements Runnable {

    private final MainActivity activity;

    private CloseDrawerRunnable(MainActivity activity) {
        this.activity = activity;
    }

    public static Runnable of(MainActivity activity) {
        return new CloseDrawerRunnable(activity);
    }

    @Override
    public void run() {
        activity.closeDrawerLeft();
    }
}
