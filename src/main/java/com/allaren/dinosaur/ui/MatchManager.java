/*
 * Runs a video-match loop on top of CallPresenter. requestMatch asks the server for a match, then
 * waits 6 seconds for a MatchEvent on RxBus, which records the partner and room and starts a 6
 * second confirmation wait. joinRoom joins a channel named from both sides' ids, and a peer
 * joining turns that wait into a 15 second dialog countdown. Each timeout, rejection, join error,
 * peer leave or channel leave goes through endMatch, which stops the timers, hangs up, clears the
 * match and, in the foreground, requests the next match straight away.
 */
package com.allaren.dinosaur.ui;

import android.content.Context;

import com.allaren.base.activity.BaseActivity;
import com.allaren.base.tools.NetworkUtils;
import com.allaren.base.util.TaskScheduler;
import com.allaren.dinosaur.App;
import com.allaren.dinosaur.component.push.PushManager;
import com.allaren.dinosaur.component.stat.OnlineTimeStat;
import com.allaren.dinosaur.model.entity.User;
import com.allaren.dinosaur.model.event.MatchEvent;
import com.allaren.dinosaur.model.event.ToggleEvent;
import com.allaren.dinosaur.model.event.UserAlert;
import com.allaren.dinosaur.model.event.UserDuration;
import com.allaren.dinosaur.model.event.UserNotice;
import com.allaren.dinosaur.network.UserApi;
import com.allaren.dinosaur.network.subscriber.LoadingSubscriber;
import com.allaren.dinosaur.network.subscriber.ToastSubscriber;
import com.allaren.dinosaur.storage.UserSession;
import com.allaren.dinosaur.common.DeviceUtils;
import com.allaren.dinosaur.ui.video.CountdownTimer;
import com.allaren.dinosaur.ui.video.RxBus;
import com.allaren.dinosaur.toast.ToastManager;

import io.agora.rtc.IRtcEngineEventHandler;

class MatchManager extends CallPresenter implements MatchContract.MatchPresenter {
    /**
     * Started in start and onReady while previewing, and when search is shown; stopped when search
     * is hidden, on backgrounding outside a channel, or when endMatch runs in the background.
     */
    private OnlineTimeStat onlineTimeStat = new OnlineTimeStat();

    /**
     * Set together in onMatchFound and cleared together by clearMatchState; roomId comes from the
     * event's device id.
     */
    private User partner;
    private String roomId;

    /**
     * Guards against overlapping requests: it is set before the preconditions, and it is cleared
     * by each failed check and by the API result.
     */
    private boolean matching;
    private boolean inForeground;

    private Runnable confirmTimeoutTask;
    private Runnable matchTimeoutTask;

    private CountdownTimer dialogCountdown;

    /**
     * Four of these handlers act only while a view is attached; the partner handlers also compare
     * sender ids.
     */
    public MatchManager() {
        addSubscription(RxBus.getInstance()
                .ofType(ToggleEvent.class)
                .subscribe(event -> onNetworkToggled(event)));
        addSubscription(RxBus.getInstance()
                .ofType(MatchEvent.class)
                .subscribe(event -> onMatchFound(event)));
        addSubscription(RxBus.getInstance()
                .ofType(UserAlert.class)
                .subscribe(event -> onMatchRejected(event)));
        addSubscription(RxBus.getInstance()
                .ofType(UserDuration.class)
                .subscribe(event -> onAddTimeReceived(event)));
        addSubscription(RxBus.getInstance()
                .ofType(UserNotice.class)
                .subscribe(event -> onCardReceived(event)));
    }

    /**
     * Only logs, and counts the duration as valid when the sender's id equals the current
     * partner's id.
     */
    private void onAddTimeReceived(UserDuration event) {
        if (partner != null && view != null) {
            User user = event.getUser();
            if (partner.getId().equals(user.getId())) {
                logger.log("对方加时间：" + event.getDuration()); 
            } else {
                logger.log("对方加时间（无效）：" + event.getDuration());
            }
        }
    }

    /**
     * Accepted only while no partner is set, so a second push during a pending match is dropped.
     */
    private void onMatchFound(MatchEvent event) {
        if (partner == null && view != null) {
            roomId = event.getDeviceId();
            partner = event.getUser();
            logger.log("收到服务器匹配结果：" + event.getUser().getNick());
            view.showPartner(event.getUser());
            logger.log("停止匹配计时器，启动AnswerTimer"); 
            cancelMatchTimeout();
            startConfirmTimeout();
        }
    }

    private void onNetworkToggled(ToggleEvent event) {
        updateSearchingState(event.isEnabled());
    }

    private void onCardReceived(UserNotice event) {
        if (partner != null && view != null) {
            User user = event.getUser();
            if (partner.getId().equals(user.getId())) {
                logger.log("收到对方卡片：" + user.getNick());
                view.showReceivedCard(user.getId());
            } else {
                logger.log("收到对方卡片（非当前用户）：" + user.getNick());
            }
        }
    }

    /**
     * A rejection from the current partner ends the match and starts the next search; other
     * senders are only logged.
     */
    private void onMatchRejected(UserAlert event) {
        if (partner != null && view != null) {
            if (partner.getId().equals(event.getUser().getId())) {
                logger.log("对方拒绝匹配");
                endMatch();
            } else {
                logger.log("对方拒绝匹配(非当前用户)");
            }
        }
    }

    /**
     * Online-time counting starts only while previewing; hiding the search always stops it.
     */
    private void updateSearchingState(boolean isSearching) {
        if (isSearching) {
            view.showSearching();
            if (isPreviewing()) {
                onlineTimeStat.start();
            }
        } else {
            view.hideSearching();
            onlineTimeStat.stop();
        }
    }

    /**
     * Checks run in order: network, then preview, then push. Without network the search is hidden,
     * and without preview the view is asked for call permissions.
     */
    private boolean checkPreconditions(Context context) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            logger.log("没有网络");
            view.hideSearching();
            matching = false;
            return false;
        }

        if (!isPreviewing()) {
            matching = false;
            logger.log("sdk还没有初始化，可能没有权限");
            view.requestCallPermissions();
            return false;
        }

        if (!ensurePushStarted(context)) {
            logger.log("没有启动推送，启动推送");
            matching = false;
            return false;
        }

        return true;
    }

    /**
     * Starts push with the app context and the session user id if it is not running, and returns
     * true in every case.
     */
    private boolean ensurePushStarted(Context context) {
        if (!PushManager.getInstance().isStarted()) {
            PushManager.getInstance().startPush(App.appContext, UserSession.getUserId());
        }
        return true;
    }

    final void startMatchAfterDelay(Context context) {
        requestMatch(context);
    }

    // state cleanup
    private void clearMatchState() {
        partner = null;
        roomId = null;
    }

    /**
     * Cancels any pending task first so only one stays queued; with no MatchEvent within 6000 ms,
     * onPushTimeout ends the match and retries.
     */
    private void startMatchTimeout() {
        cancelMatchTimeout();
        logger.log("启动匹配推送接收倒计时"); 
        matchTimeoutTask = () -> onPushTimeout();
        TaskScheduler.postDelayed(matchTimeoutTask, 6000L);
    }

    private void cancelMatchTimeout() {
        if (matchTimeoutTask != null) {
            TaskScheduler.cancel(matchTimeoutTask);
        }
    }

    /**
     * Started after a match is found and again after a successful join; unless onPeerJoined
     * cancels it, endMatch runs after 6000 ms.
     */
    private void startConfirmTimeout() {
        cancelConfirmTimeout();
        logger.log("启动确认等待倒计时"); 
        confirmTimeoutTask = () -> onConfirmTimeout();
        TaskScheduler.postDelayed(confirmTimeoutTask, 6000L);
    }

    private void cancelConfirmTimeout() {
        if (confirmTimeoutTask != null) {
            TaskScheduler.cancel(confirmTimeoutTask);
        }
    }

    /**
     * The tick log divides as integers, so 9500 ms left logs 9. Finishing only notifies the view
     * and does not end the match.
     */
    private void startDialogCountdown() {
        cancelDialogCountdown();
        logger.log("启动对话倒计时"); 
        dialogCountdown = new CountdownTimer(15000L, 1000L) {
            @Override
            public void onFinish() {
                logger.log("倒计时结束了");
                if (view != null) {
                    view.showCountdownEnded();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                logger.log("倒计时：" + millisUntilFinished / 1000 + "秒");
            }
        };
        dialogCountdown.start();
    }

    private void cancelDialogCountdown() {
        if (dialogCountdown != null) {
            dialogCountdown.cancel();
        }
    }

    final void onConfirmTimeout() {
        logger.log("对方或本人 没确认（超时）"); 
        endMatch();
    }

    final void onPushTimeout() {
        logger.log("接收推送超时");
        endMatch();
    }

    /**
     * With inForeground now true, a previewing presenter outside a channel clears any leftover
     * match through endMatch, which then requests a new one.
     */
    @Override
    public void start() {
        super.start();
        inForeground = true;
        logger.log("软件切到前台"); 
        if (isPreviewing()&&!isInChannel()) endMatch();
        if (isPreviewing()) {
            onlineTimeStat.start();
        }
    }

    @Override
    protected void onJoinError(int errCode) {
        super.onJoinError(errCode);
        endMatch();
    }

    /**
     * Ignored while a request is in flight. In the background it only clears state; otherwise it
     * hangs up and clears the old match before checking preconditions.
     */
    @Override
    public void requestMatch(Context context) {
        if (!matching) {
            if (!inForeground) {
                matching = false;
                logger.log("软件正在后台，拦截匹配");
                clearMatchState();
                return;
            }
            if (isDestroyed())
                matching = false;
            else {
                hangUp();
                clearMatchState();
                matching = true;
                if (!checkPreconditions(context)) return;

                logger.log("正在请求匹配接口"); 
                // Both timeouts are cancelled when the call starts, and success starts the push
                // wait.
                UserApi.requestVideoMatch(UserSession.getCountry(), UserSession.getProvince(), UserSession.getCity(), new ToastSubscriber<Void>(context) {
                    @Override public void onStart() {
                        super.onStart();
                        cancelMatchTimeout();
                        cancelConfirmTimeout();
                    }

                    @Override public void onNext(Void aVoid) {
                        super.onNext(aVoid);
                        matching = false;
                        logger.log("匹配请求 200");
                        startMatchTimeout();
                    }

                    @Override public void onError(Throwable e) {
                        matching = false;
                        super.onError(e);
                    }
                });
            }
        }
    }

    @Override
    protected void onChannelLeft(IRtcEngineEventHandler.RtcStats stats) {
        super.onChannelLeft(stats);
        endMatch();
    }

    /**
     * Outside a channel this tells the server to stop matching when the user is logged in, and
     * stops online counting; an active call keeps both going.
     */
    @Override
    public void detachView() {
        super.detachView();
        inForeground = false;
        logger.log("软件切到后台"); 
        if (!isInChannel()&&UserSession.isLoggedIn())
            UserApi.stopVideoMatch(new ToastSubscriber<>(App.appContext));
        if (!isInChannel())
            onlineTimeStat.stop();
    }

    /**
     * Requires a partner. The partner is captured at send time so an error reaches the view only
     * if that same partner is still current.
     */
    @Override
    public void sendCard(Context context) {
        logger.log("发送名片请求");
        User currentPartner = partner;
        addSubscription(UserApi.sendCard(currentPartner.getId(), new LoadingSubscriber<Void>(context) {
            @Override
            public void onNext(Void aVoid) {
                super.onNext(aVoid);
                logger.log("发送名片成功");
            }

            @Override public void onError(Throwable e) {
                super.onError(e);
                if (partner == null) return;
                if (currentPartner.getId().equals(partner.getId())) {
                    ToastManager.showError("名片发送失败");
                    view.showCardRejected();
                }
            }
        }));
    }

    /**
     * Timers are cancelled before the base teardown so none fires afterwards.
     */
    @Override
    public void destroy() {
        cancelDialogCountdown();
        cancelMatchTimeout();
        cancelConfirmTimeout();
        super.destroy();
    }

    @Override
    public void onContextReady(Context context) {
        super.onContextReady(context);
        TaskScheduler.postDelayed(() -> startMatchAfterDelay(context), 200L);
    }

    /**
     * Needs the roomId and partner from a MatchEvent. The channel is combineHashes of own user id
     * plus device id and partner id plus roomId; a successful join restarts the confirmation wait.
     */
    @Override
    public void joinRoom() {
        if (roomId == null || partner == null) {
            endMatch();
            return;
        }
        String channel = combineHashes(UserSession.getUserId() + DeviceUtils.getDeviceId(App.appContext), partner.getId() + roomId);
        logger.log("房间号：" + channel); 
        if (super.joinChannel(channel))
            startConfirmTimeout();
        else
            endMatch();
    }

    @Override
    public void rejectMatch() {
        // The server is told of the refusal only when rejecting before a channel was joined.
        if (partner != null && !isInChannel())
            UserApi.refuseVideoMatch(partner.getId(), new ToastSubscriber<>(App.appContext));
        endMatch();
        logger.log("拒绝当前匹配");
    }

    @Override
    public User getPartner() {
        return partner;
    }

    /**
     * Timers are cancelled even after destruction. matching is reset first so the in-flight guard
     * cannot block the retry, and the view serves as the Context only when it is a BaseActivity.
     */
    public void endMatch() {
        cancelDialogCountdown();
        cancelConfirmTimeout();
        cancelMatchTimeout();

        if (isDestroyed())
            return;

        hangUp();
        clearMatchState();
        view.showConnecting();
        if (!inForeground) {
            logger.log("startNext拦截，软件正在后台");
            onlineTimeStat.stop();
        } else {
            logger.log("延时一秒开始下一个匹配"); 
            if (view != null && view instanceof BaseActivity) {
                matching = false;
                requestMatch((BaseActivity) view);
            }
        }
    }

    /**
     * Engine readiness starts the first match through endMatch and then starts online counting.
     */
    @Override
    protected void onReady() {
        super.onReady();
        endMatch();
        onlineTimeStat.start();
    }

    /**
     * A peer joining counts as confirmation, so the confirmation wait gives way to the dialog
     * countdown.
     */
    @Override
    protected void onPeerJoined() {
        super.onPeerJoined();
        cancelConfirmTimeout();
        startDialogCountdown();
    }

    @Override
    protected void onPeerLeft() {
        super.onPeerLeft();
        endMatch();
    }
}
