package com.allaren.dinosaur.ui;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Runnable that holds a handler and the RtcStats it was given, and passes both to
 * handleLeaveChannel when run.
 */
final class ad implements Runnable {
    private final CallPresenter.EventHandler handler;
    private final IRtcEngineEventHandler.RtcStats stats;

    private ad(CallPresenter.EventHandler handler, IRtcEngineEventHandler.RtcStats stats) {
        this.handler = handler;
        this.stats = stats;
    }

    public static java.lang.Runnable of(CallPresenter.EventHandler handler, IRtcEngineEventHandler.RtcStats stats) {
        return new ad(handler, stats);
    }

    @Override
    public void run() {
        CallPresenter.EventHandler.handleLeaveChannel(handler, stats);
    }
}
