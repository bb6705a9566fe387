package com.allaren.dinosaur.ui;

/**
 * Runnable that holds a handler and a join error, then calls notifyJoinError(err) when run.
 */
final class JoinErrorTask implements Runnable {
    private final CallEventHandler handler;
    private final int err;

    private JoinErrorTask(CallEventHandler handler, int err) {
        this.handler = handler;
        this.err = err;
    }

    public static Runnable of(CallEventHandler handler, int err) {
        return new JoinErrorTask(handler, err);
    }

    @Override
    public void run() {
        handler.notifyJoinError(err);
    }
}
