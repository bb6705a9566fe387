/*
 * Runnable posted from CallEventHandler.onUserOffline; it runs the presenter's onPeerLeft hook
 * whenever TaskScheduler runs it.
 */
package com.allaren.dinosaur.ui;

final class PeerLeftTask implements Runnable {

    private final CallPresenter presenter;

    private PeerLeftTask(CallPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.onPeerLeft();
    }

    public static Runnable of(CallPresenter presenter) {
        return new PeerLeftTask(presenter);
    }
}
