/*
 * Static helpers that each start one request on NetworkManager's api service, apply
 * RxSchedulers.ioToMain, subscribe the given ToastSubscriber and return the Subscription so the
 * caller can cancel it. The stat reports and checkUpdate pass the reply through ResponseMapper,
 * while the WeChat, QQ and IP calls deliver the raw response. fetchIp also writes the resolved
 * location into UserSession, and qqLogin adds debug logging on each lifecycle event without
 * changing any item.
 */
package com.allaren.dinosaur.network;

import com.allaren.base.ServerTime;
import com.allaren.base.tools.Logger;
import com.allaren.base.tools.RxSchedulers;
import com.allaren.dinosaur.model.response.CheckUpdateResponse;
import com.allaren.dinosaur.model.response.IpResponse;
import com.allaren.dinosaur.model.response.QQResponse;
import com.allaren.dinosaur.model.response.WxAuthResponse;
import com.allaren.dinosaur.model.response.WxUserInfoResponse;
import com.allaren.dinosaur.network.api.NetworkManager;
import com.allaren.dinosaur.network.mapper.ResponseMapper;
import com.allaren.dinosaur.network.subscriber.ToastSubscriber;
import com.allaren.dinosaur.storage.UserSession;

import rx.Notification;
import rx.Subscription;

public class AppApi {


    /**
     * 上报通话时长
     */
    public static Subscription reportCallDuration(int duration, ToastSubscriber<Void> subscriber) {
        // Sends the duration unchanged, stamped with the current time from ServerTime.
        return NetworkManager.getInstance().getApiService()
                .reportStat("statCallDuration", duration, ServerTime.getInstance().getCurrentTime())
                .compose(RxSchedulers.ioToMain())
                .map(new ResponseMapper<>())
                .subscribe(subscriber);
    }

    /**
     * 上报在线时长
     *
     * @param duration 在线时长（毫秒），按秒上报
     */
    public static Subscription reportOnlineDuration(long duration, long startTime, ToastSubscriber<Void> subscriber) {
        // Converts milliseconds to whole seconds by integer division, so 125900 ms is reported as
        // 125 and anything under 1000 ms as 0; the caller's startTime is sent as the timestamp in
        // place of the current time.
        return NetworkManager.getInstance().getApiService()
                .reportStat("statOnlineDuration", (int) (duration / 1000L), startTime)
                .compose(RxSchedulers.ioToMain())
                .map(new ResponseMapper<>())
                .subscribe(subscriber);
    }

    /**
     * 上报通话次数
     */
    public static Subscription reportCallTimes(ToastSubscriber<Void> subscriber) {
        // Sends a value of 0 with the event name and ServerTime's current time.
        return NetworkManager.getInstance().getApiService()
                .reportStat("statCallTimes", 0, ServerTime.getInstance().getCurrentTime())
                .compose(RxSchedulers.ioToMain())
                .map(new ResponseMapper<>())
                .subscribe(subscriber);
    }

    /**
     * 检查版本更新
     */
    public static Subscription checkUpdate(ToastSubscriber<CheckUpdateResponse> subscriber) {
        // Unlike most UserApi calls and bindDevice, none of these calls adds the login check action.
        return NetworkManager.getInstance().getApiService()
                .checkUpdate("30011001")
                .compose(RxSchedulers.ioToMain())
                .map(new ResponseMapper<>())
                .filter(response -> isValidResponse(response))
                .doOnNext(response -> logCheckUpdate(response))
                .subscribe(subscriber);
    }

    /**
     * 微信登录
     */
    public static Subscription wxLogin(String code, ToastSubscriber<WxAuthResponse> subscriber) {
        // Exchanges the authorization code for an access token, passing the app id, the app secret
        // and grant type authorization_code; the reply is not mapped, so the subscriber gets it
        // exactly as returned.
        return NetworkManager.getInstance().getApiService().getWxAccessToken("WX_APP_ID_PLACEHOLDER", "WX_APP_SECRET_PLACEHOLDER", "authorization_code", code)
                .compose(RxSchedulers.ioToMain())
                .subscribe(subscriber);
    }

    /**
     * qq登录
     */
    public static Subscription qqLogin(String openId, String accessToken, ToastSubscriber<QQResponse> subscriber) {
        // Every doOn hook here only writes a line through Logger.debug, so removing them changes
        // the debug output but no data.
        return NetworkManager.getInstance().getApiService().getQqUserInfo("QQ_APP_ID_PLACEHOLDER", openId, accessToken)
                .compose(RxSchedulers.ioToMain())
                .doOnEach(o -> logEach(o))
                .doOnNext(o -> logQQResponse(o))
                .doOnCompleted(() -> logCompleted())
                .doOnRequest(o -> logRequest(o))
                .doOnError(o -> logError(o))
                .doOnSubscribe(() -> logSubscribe())
                .doOnUnsubscribe(() -> logUnsubscribe())
                .doOnTerminate(() -> logTerminate())
                .subscribe(subscriber);
    }

    /**
     * 获取ip
     */
    public static Subscription fetchIp(ToastSubscriber<IpResponse> subscriber) {
        // On success the location is saved before the subscriber's onNext runs; on error it is
        // cleared before onError runs, so a failed lookup leaves the stored location empty.
        return NetworkManager.getInstance().getApiService().getIpInfo()
                .compose(RxSchedulers.ioToMain())
                .doOnNext(o -> saveLocation(o))
                .doOnError(o -> clearLocation(o))
                .subscribe(subscriber);
    }

    /**
     * 获取微信用户信息
     *
     * @param openId      用户标识
     * @param accessToken 访问token
     */
    public static Subscription fetchWxUserInfo(String openId, String accessToken,
                                    ToastSubscriber<WxUserInfoResponse> subscriber) {
        // Passes the open id and access token straight through and neither maps nor stores the
        // reply.
        return NetworkManager.getInstance().getApiService().getWxUserInfo(openId, accessToken)
                .compose(RxSchedulers.ioToMain())
                .subscribe(subscriber);
    }


    /**
     * Ignores the throwable and clears all three location fields.
     */
    private static void clearLocation(Throwable throwable) {
        UserSession.updateLocation(null, null, null);
    }

    /**
     * Used as the checkUpdate filter: a null response is dropped, so the subscriber gets no onNext
     * and only the terminal event.
     */
    private static Boolean isValidResponse(CheckUpdateResponse response) {
        return response != null;
    }

    private static void logCheckUpdate(CheckUpdateResponse response) {
        Logger.debug("checkUpdate " + response);
    }

    /**
     * Passes province, country and city in that order, which differs from the country, province,
     * city order that UserApi.requestVideoMatch takes.
     */
    private static void saveLocation(IpResponse res) {
        // A null response clears province, country and city.
        if (res == null)
            UserSession.updateLocation(null, null, null);
        else
            UserSession.updateLocation(res.getProvince(), res.getCountry(), res.getCity());
    }

    static void logCompleted() {
        Logger.debug("====================doOnCompleted");
    }

    static void logSubscribe() {
        Logger.debug("====================doOnSubscribe");
    }

    static void logTerminate() {
        Logger.debug("====================doOnTerminate");
    }

    /**
     * The Notification is not read, so items, errors and completion all log the same line.
     */
    private static void logEach(Notification n) {
        Logger.debug("====================doOnEach");
    }

    static void logUnsubscribe() {
        Logger.debug("====================doOnUnsubscribe");
    }

    private static void logError(Throwable throwable) {
        Logger.debug("====================doOnError:" + throwable.getMessage());
    }

    /**
     * Logs how many items the downstream asked for.
     */
    private static void logRequest(Long aLong) {
        Logger.debug("====================doOnRequest:" + aLong);
    }

    /**
     * Calls toString on the item, so it expects a non-null response.
     */
    private static void logQQResponse(QQResponse response) {
        Logger.debug("====================doOnNext" + response.toString());
    }


}
