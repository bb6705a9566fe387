/*
 * Base presenter for a video call: it builds the RTC engine, local preview and beauty filter when
 * a context is ready, joins a channel on request and tears everything down in destroy. Engine
 * events arrive through a CallEventHandler bound to this presenter, which records uid and
 * remoteUid and forwards events toward the protected on... hooks that subclasses extend. The
 * expected order is onContextReady, then joinChannel, then hangUp or destroy. engine is null
 * before onContextReady and after destroy, and uid doubles as the in-channel flag.
 */
package com.allaren.dinosaur.ui;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.view.SurfaceView;

import com.allaren.base.presenter.BasePresenter;
import com.allaren.base.tools.Logger;
import com.allaren.base.util.HashUtil;
import com.allaren.dinosaur.App;
import com.allaren.dinosaur.ui.video.TextCallback;
import com.allaren.dinosaur.network.AppApi;
import com.allaren.dinosaur.network.subscriber.ToastSubscriber;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.videoprp.AgoraYuvEnhancer;

abstract class CallPresenter extends BasePresenter<MatchContract.MatchView> implements MatchContract.MatchBasePresenter {

    /**
     * Shared singleton logger; destroy() resets logger to it, so a subclass's replacement logger
     * lasts only until destroy.
     */
    private static TextCallback defaultLogger = MainLogger.getInstance();
    protected TextCallback logger = defaultLogger;

    private RtcEngine engine;

    /**
     * Local uid from the join callback; 0 means not in a channel, which isInChannel() relies on.
     */
    protected int uid;
    /**
     * Uid of the most recent peer to join; reset to 0 whenever the call ids are cleared.
     */
    protected int remoteUid;

    /**
     * Set once onContextReady has built the engine and local view; onPause does not clear it, so
     * startPreview can restart the preview later.
     */
    private boolean previewing;

    /**
     * Created with the presenter, so it already exists when initEngine passes it to
     * RtcEngine.create.
     */
    private final IRtcEngineEventHandler eventHandler = new CallEventHandler(this);

    private AgoraYuvEnhancer beautifier;

    @CallSuper
    protected void onPeerJoined() {
        logger.log("用户加入了");
    }

    protected void onPeerLeft() {
        logger.log("对方离开频道");
    }

    /**
     * Called from leave() and from the engine's leave callback; either way isInChannel() turns
     * false.
     */
    void clearCallIds() {
        uid = 0;
        remoteUid = 0;
    }

    @Override
    public void start() {
        // Before onContextReady has run, this asks for call permissions instead of previewing.
        startPreview();
    }

    @Override
    public void detachView() {
    }

    @CallSuper
    protected void onJoinError(int err) {
        logger.log("onJoinError：" + err);
    }

    @CallSuper
    protected void onJoinSuccess() {
        logger.log("加入频道成功");
    }

    /**
     * Null stats are ignored. Only a duration above 5 is reported: totalDuration 5 is just logged,
     * 6 is logged and reported.
     */
    @CallSuper
    protected void onChannelLeft(IRtcEngineEventHandler.RtcStats stats) {
        if (stats != null) {
            logger.log("离开频道：时长——>" + stats.totalDuration);
            if (stats.totalDuration > 5) {
                AppApi.reportCallDuration(stats.totalDuration, new ToastSubscriber<Void>(App.appContext));
            }
        }
    }

    /**
     * The engine must exist before setupLocalVideo() sets up local video, so this runs first in
     * onContextReady().
     */
    private void initEngine(Context context) {
        // The engine is built with this presenter's eventHandler, so every engine callback reaches
        // CallEventHandler.
        engine = RtcEngine.create(context.getApplicationContext(), "YOUR_AGORA_APP_ID", eventHandler);
        engine.setChannelProfile(0);
        engine.setVideoProfile(30, false);
        engine.enableVideo();
        engine.startPreview();

        // The beauty filter starts pre-processing here and is stopped in destroy().
        beautifier = new AgoraYuvEnhancer(context);
        beautifier.SetSmoothnessFactor(0.3f);
        beautifier.SetLighteningFactor(0.6f);
        beautifier.StartPreProcess();
    }

    /**
     * Runs when the first remote frame is decoded. It needs engine to be set and the view to be an
     * Activity; the surface is tagged with the remote uid, and each call also reports a call
     * through AppApi.reportCallTimes.
     */
    void addRemoteView(int uid) {

        if (isDestroyed()) {
            return;
        }

        SurfaceView remoteView = createSurfaceView(((Activity) view).getBaseContext());
        // Lets this surface draw above another regular SurfaceView in the window, such as the
        // local preview.
        remoteView.setZOrderMediaOverlay(true);
        engine.setupRemoteVideo(new VideoCanvas(remoteView, 3, uid));
        remoteView.setTag(uid);

        view.setRemoteVideo(remoteView);

        AppApi.reportCallTimes(new ToastSubscriber<>(App.appContext));
    }

    /**
     * Without an engine the surface is still handed to the view but gets no video bound to it.
     */
    private void setupLocalVideo(Context context) {

        if (isDestroyed()) {
            return;
        }

        SurfaceView localView = createSurfaceView(((Activity) context).getBaseContext());

        if (engine != null) {
            engine.setupLocalVideo(new VideoCanvas(localView, 3, 0));
        }

        view.setLocalVideo(localView);
    }

    /**
     * Requires onContextReady to have run and destroy not to have, since engine is used unchecked.
     * True only when the engine returns 0; the later join callback is what sets uid.
     */
    protected boolean joinChannel(@NonNull String channel) {
        return engine.joinChannel(null, channel, "dinosaur", 0) == 0;
    }

    @Override
    public void destroy() {
        // Restored first, so the log line from leave() goes to the default logger.
        logger = defaultLogger;
        // leave() runs before engine is nulled so leaveChannel still reaches the engine;
        // RtcEngine.destroy follows once the filter is stopped.
        leave();
        engine = null;
        previewing = false;

        if (beautifier != null) {
            beautifier.StopPreProcess();
        }

        RtcEngine.destroy();

        super.destroy();
    }

    @Override
    public void onContextReady(@NonNull Context context) {
        initEngine(context);
        setupLocalVideo(context);
        // previewing turns true only after both setup steps return; onReady is the subclass hook
        // for this state.
        previewing = true;

        onReady();
    }

    @Override
    public void onPause() {
        if (isPreviewing()) {
            if (engine != null) {
                engine.stopPreview();
            }
        }
    }

    /**
     * Hanging up always leaves any current channel. Failures are printed, not thrown.
     */
    @Override
    public void hangUp() {
        try {
            leave();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onReady() {
    }

    public boolean isPreviewing() {
        return previewing;
    }

    /**
     * With no engine or no preview, the call permissions are requested instead of a preview.
     */
    public void startPreview() {
        if (!isPreviewing() || engine == null) {
            view.requestCallPermissions();
            return;
        }

        engine.startPreview();
    }

    public boolean isInChannel() {
        return uid != 0;
    }

    final protected void leave() {

        // Works without an engine as well: the ids are cleared either way, so repeated calls leave
        // uid and remoteUid at 0.
        logger.log("我离开频道");

        if (engine != null) {
            engine.leaveChannel();
        }

        clearCallIds();
    }

    // Order-independent hash of the two inputs
    static String combineHashes(@NonNull String h1, @NonNull String h2) {
        // Swapping h1 and h2 swaps s1 and s2 and flips the comparison, so the greater digest
        // always comes first: if md5(h1) sorts after md5(h2) the result is md5(s1+s2), and with
        // the inputs swapped the else branch builds the same string. Equal digests give the same
        // string either way.
        String s1 = HashUtil.md5(h1);
        String s2 = HashUtil.md5(h2);

        return s1.compareTo(s2) > 0 ? HashUtil.md5(s1 + s2) : HashUtil.md5(s2 + s1);
    }

    static void logMessage(String log) {
        // Writes at debug level under the tag "main"; MainLogger routes its text here.
        Logger.forTag("main").d(log);
    }

    public static SurfaceView createSurfaceView(Context context) {
        return RtcEngine.CreateRendererView(context);
    }
}
