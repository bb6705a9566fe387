package com.allaren.dinosaur.ui;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Runnable that holds a handler and the RtcStats it was given, and passes the stats to
 * notifyChannelLeft when run.
 */
final class ChannelLeftTask implements Runnable {
    private final CallEventHandler handler;
    private final IRtcEngineEventHandler.RtcStats stats;

    private ChannelLeftTask(CallEventHandler handler, IRtcEngineEventHandler.RtcStats stats) {
        this.handler = handler;
        this.stats = stats;
    }

    public static Runnable of(CallEventHandler handler, IRtcEngineEventHandler.RtcStats stats) {
        return new ChannelLeftTask(handler, stats);
    }

    @Override
    public void run() {
        handler.notifyChannelLeft(stats);
    }
}
