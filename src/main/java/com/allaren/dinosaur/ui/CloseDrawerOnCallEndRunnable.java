package com.allaren.dinosaur.ui;

/**
 * Runnable that calls closeDrawerLeftAfterOwnCard on the activity given to of().
 */
final class CloseDrawerOnCallEndRunnable implements Runnable {

    private final MainActivity activity;

    private CloseDrawerOnCallEndRunnable(MainActivity activity) {
        this.activity = activity;
    }

    public static Runnable of(MainActivity activity) {
        return new CloseDrawerOnCallEndRunnable(activity);
    }

    @Override
    public void run() {
        activity.closeDrawerLeftAfterOwnCard();
    }
}
