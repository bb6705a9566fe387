/*
 * Runnable posted by CallEventHandler when a remote frame is first decoded; it carries that uid
 * back to notifyRemoteDecoded.
 */
package com.allaren.dinosaur.ui;

final class RemoteViewTask implements Runnable {

    private final CallEventHandler handler;
    private final int uid;

    private RemoteViewTask(CallEventHandler handler, int uid) {
        this.handler = handler;
        this.uid = uid;
    }

    @Override
    public void run() {
        handler.notifyRemoteDecoded(uid);
    }

    public static Runnable of(CallEventHandler handler, int uid) {
        return new RemoteViewTask(handler, uid);
    }
}
