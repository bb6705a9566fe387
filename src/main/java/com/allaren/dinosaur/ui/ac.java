package com.allaren.dinosaur.ui;

/**
 * Runnable that holds a handler and uid and passes both to handleUserOffline when run.
 */
final class ac implements Runnable {
    private final CallPresenter.EventHandler handler;
    private final int uid;

    private ac(CallPresenter.EventHandler handler, int uid) {
        this.handler = handler;
        this.uid = uid;
    }

    public static java.lang.Runnable of(CallPresenter.EventHandler handler, int uid) {
        return new ac(handler, uid);
    }

    @Override
    public void run() {
        CallPresenter.EventHandler.handleUserOffline(handler, uid);
    }
}
