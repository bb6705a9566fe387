package com.allaren.dinosaur.ui;

/**
 * Runnable that holds a handler and an error code, then calls logError(err) when run.
 */
final class ErrorLogTask implements Runnable {
    private final CallEventHandler handler;
    private final int uid;

    private ErrorLogTask(CallEventHandler handler, int uid) {
        this.handler = handler;
        this.uid = uid;
    }

    public static Runnable of(CallEventHandler handler, int uid) {
        return new ErrorLogTask(handler, uid);
    }

    @Override
    public void run() {
        handler.logError(uid);
    }
}
