/*
 * Binds a MainActivity into a Runnable so that closing the left drawer after the own card can be
 * passed wherever a Runnable is taken. Each run calls the activity again.
 */
package com.allaren.dinosaur.ui;

/**
 * Runnable that calls closeDrawerLeftAfterOwnCard on the activity given to of().
 */
final class CloseDrawerAfterOwnCardRunnable implements Runnable {

    private final MainActivity activity;

    private CloseDrawerAfterOwnCardRunnable(MainActivity activity) {
        this.activity = activity;
    }

    public static Runnable of(MainActivity activity) {
        return new CloseDrawerAfterOwnCardRunnable(activity);
    }

    @Override
    public void run() {
        activity.closeDrawerLeftAfterOwnCard();
    }
}
