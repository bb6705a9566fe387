/*
 * Runnable posted from CallEventHandler.onUserJoined; it runs the presenter's onPeerJoined hook
 * whenever TaskScheduler runs posted tasks.
 */
package com.allaren.dinosaur.ui;

final class PeerJoinedTask implements Runnable {

    private final CallPresenter presenter;

    private PeerJoinedTask(CallPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.onPeerJoined();
    }

    public static Runnable of(CallPresenter presenter) {
        return new PeerJoinedTask(presenter);
    }
}
