/*
 * Receives the RTC engine's callbacks for one CallPresenter and turns them into presenter work.
 * Most callbacks wrap that work in a small Runnable posted through TaskScheduler, while the uid
 * bookkeeping (presenter.uid, presenter.remoteUid, clearCallIds) is written directly inside the
 * callback. The notify methods forward to the presenter for tasks that hold only this handler,
 * such as RemoteViewTask.
 */
package com.allaren.dinosaur.ui;

import com.allaren.base.util.TaskScheduler;

import io.agora.rtc.IRtcEngineEventHandler;

class CallEventHandler extends IRtcEngineEventHandler {

    final CallPresenter presenter;

    CallEventHandler(CallPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        // 对方不在线
        TaskScheduler.post(PeerLeftTask.of(presenter));
    }

    /**
     * remoteUid is a single field, so a second peer joining overwrites the first peer's uid.
     */
    @Override
    public void onUserJoined(int uid, int elapsed) {
        // 对方加入
        TaskScheduler.post(PeerJoinedTask.of(presenter));

        // 保存对方的uid
        presenter.remoteUid = uid;
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
    }

    /**
     * The stored local uid makes presenter.isInChannel() true until clearCallIds sets it back to
     * 0.
     */
    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        super.onJoinChannelSuccess(channel, uid, elapsed);
        // 加入频道
        TaskScheduler.post(JoinSuccessTask.of(presenter));

        // 保存我的uid
        presenter.uid = uid;
    }

    /**
     * Ids are cleared here directly, and only the stats handling is posted, so clearing does not
     * wait for that task.
     */
    @Override
    public void onLeaveChannel(RtcStats stats) {
        TaskScheduler.post(ChannelLeftTask.of(this, stats));
        // 离开频道
        presenter.clearCallIds();
    }

    @Override
    public void onError(int err) {
        // These three join errors go to the presenter; every other code is logged.
        if (err == 1001 || err == 105 || err == 107) {
            TaskScheduler.post(JoinErrorTask.of(this, err));
        } else {
            TaskScheduler.post(ErrorLogTask.of(this, err));
        }
    }

    @Override
    public void onWarning(int warn) {
        super.onWarning(warn);
    }

    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
        super.onRejoinChannelSuccess(channel, uid, elapsed);
    }

    /**
     * The uid is captured in the task so addRemoteView binds the new surface to the stream that
     * produced this frame.
     */
    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        TaskScheduler.post(RemoteViewTask.of(this, uid));
    }

    final void notifyChannelLeft(RtcStats stats) {
        presenter.onChannelLeft(stats);
    }

    final void notifyJoinError(int err) {
        presenter.onJoinError(err);
    }

    final void notifyRemoteDecoded(int uid) {
        presenter.addRemoteView(uid);
    }

    void logError(int err) {
        presenter.logger.log("onError：" + err);
    }
}
