package com.allaren.dinosaur.ui;

/**
 * Runnable that holds a handler and a join error, then calls notifyJoinError(err) when run.
 */
final class JoinErrorTask implements Runnable {
    private final CallEventHandler handler;
    private final int uid;

    private JoinErrorTask(CallEventHandler handler, int uid) {
        this.handler = handler;
        this.uid = uid;
    }

    public static Runnable of(CallEventHandler handler, int uid) {
        return new JoinErrorTask(handler, uid);
    }

    @Override
    public void run() {
        handler.notifyJoinError(uid);
    }
}
