package com.allaren.dinosaur.ui;

/**
 * Runnable that calls closeDrawerLeftAfterReceivedCards on the activity given to of().
 */
final class CloseDrawerOnReturnRunnable implements Runnable {

    private final MainActivity activity;

    private CloseDrawerOnReturnRunnable(MainActivity activity) {
        this.activity = activity;
    }

    public static Runnable of(MainActivity activity) {
        return new CloseDrawerOnReturnRunnable(activity);
    }

    @Override
    public void run() {
        activity.closeDrawerLeftAfterReceivedCards();
    }
}
