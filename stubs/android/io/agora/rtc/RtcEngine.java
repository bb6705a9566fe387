package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.Random;

/**
 * Stand-in for the Agora RTC SDK's RtcEngine (io.agora.rtc), which no registry serves. It keeps the
 * local side of a call: joining and leaving a channel are answered through the event handler, posted
 * to the main thread as the service's answers would arrive. Video goes nowhere. The other side's
 * events (peer joined, first remote frame, peer offline) come from whoever plays the other device,
 * through the same handler.
 */
public class RtcEngine {

    private static RtcEngine instance;

    private final IRtcEngineEventHandler handler;
    private final Handler callbacks = new Handler(Looper.getMainLooper());
    private final Random random = new Random();

    private String channel;
    private long joinedAt;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        instance = new RtcEngine(handler);
        return instance;
    }

    /** Releases the engine; answers not yet delivered are dropped. */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.callbacks.removeCallbacksAndMessages(null);
            instance = null;
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    /**
     * 0 when the join was started (onJoinChannelSuccess follows with the uid, a new one when uid is
     * 0); -2 for no channel name, -17 when already in a channel.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        if (channelName == null || channelName.isEmpty()) return -2;
        if (channel != null) return -17;
        long start = SystemClock.elapsedRealtime();
        int joinedUid = uid != 0 ? uid : 1 + random.nextInt(Integer.MAX_VALUE - 1);
        channel = channelName;
        callbacks.post(() -> {
            joinedAt = SystemClock.elapsedRealtime();
            handler.onJoinChannelSuccess(channelName, joinedUid, (int) (joinedAt - start));
        });
        return 0;
    }

    /** Leaving a channel is answered with onLeaveChannel and the time spent in it; outside one, nothing happens. */
    public int leaveChannel() {
        if (channel != null) {
            channel = null;
            callbacks.post(() -> {
                IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
                stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
                handler.onLeaveChannel(stats);
            });
        }
        return 0;
    }
}
