/*
 * Binds a MainActivity into a Runnable so that closing the left drawer after the received cards
 * can be handed to any code that takes a Runnable. Each run repeats the call on that activity.
 */
package com.allaren.dinosaur.ui;

/**
 * Runnable that calls closeDrawerLeftAfterReceivedCards on the activity given to of().
 */
final class CloseDrawerAfterReceivedCardsRunnable implements Runnable {

    private final MainActivity activity;

    private CloseDrawerAfterReceivedCardsRunnable(MainActivity activity) {
        this.activity = activity;
    }

    public static Runnable of(MainActivity activity) {
        return new CloseDrawerAfterReceivedCardsRunnable(activity);
    }

    @Override
    public void run() {
        activity.closeDrawerLeftAfterReceivedCards();
    }
}
