package com.allaren.dinosaur.ui;

/**
 * Runnable that holds a handler and uid, then calls onUserJoined(uid) when run.
 */
final class ab implements Runnable {
    private final CallPresenter.EventHandler handler;
    private final int uid;

    private ab(CallPresenter.EventHandler handler, int uid) {
        this.handler = handler;
        this.uid = uid;
    }

    public static java.lang.Runnable of(CallPresenter.EventHandler handler, int uid) {
        return new ab(handler, uid);
    }

    @Override
    public void run() {
        handler.onUserJoined(uid);
    }
}
