package com.allaren.dinosaur.ui;

/**
 * Runnable that holds a handler and an error code, then calls logError(err) when run.
 */
final class ErrorLogTask implements Runnable {
    private final CallEventHandler handler;
    private final int err;

    private ErrorLogTask(CallEventHandler handler, int err) {
        this.handler = handler;
        this.err = err;
    }

    public static Runnable of(CallEventHandler handler, int err) {
        return new ErrorLogTask(handler, err);
    }

    @Override
    public void run() {
        handler.logError(err);
    }
}
