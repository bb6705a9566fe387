/*
 * Static wrappers for user server calls: card lists, sending and deleting cards, video matching,
 * login and profile changes. The calls that return a user place the save action after the mapper,
 * so only a mapped reply is stored, and it is stored before the subscriber's onNext sees it.
 */
package com.allaren.dinosaur.network;

import android.support.annotation.NonNull;

import com.allaren.base.tools.RxSchedulers;
import com.allaren.dinosaur.model.entity.User;
import com.allaren.dinosaur.model.response.UserResponse;
import com.allaren.dinosaur.model.response.UsersResponse;
import com.allaren.dinosaur.network.api.NetworkManager;
import com.allaren.dinosaur.network.mapper.ResponseMapper;
import com.allaren.dinosaur.network.subscriber.ToastSubscriber;

import rx.Subscription;

/**
 * Every call but login goes through the same chain: a login check built with true, ioToMain
 * schedulers, a ResponseMapper, then the subscriber. The returned Subscription lets the caller
 * unsubscribe.
 */
public class UserApi {

    /**
     * The service takes its arguments in a different order from this method: type, refreshType,
     * modifyTime, size. For example, loadMore true with modifyTime 1500 and size 20 sends type, 1,
     * 1500, 20.
     */
    public static Subscription getCardList(int type, long modifyTime, int size, boolean loadMore, @NonNull ToastSubscriber<UsersResponse> subscriber) {
        // loadMore is sent as refreshType 1 or 0; type, modifyTime and size are passed unchanged.
        return NetworkManager.getInstance().getApiService().getCardList(type, loadMore ? 1 : 0, modifyTime, size)
                .doOnSubscribe(NetworkManager.createLoginCheckAction(true))
                .compose(RxSchedulers.ioToMain())
                .map(new ResponseMapper<>())
                .subscribe(subscriber);
    }

    /**
     * The request carries no parameters and the response type is Void, so the subscriber gets no
     * payload.
     */
    public static Subscription stopVideoMatch(@NonNull ToastSubscriber<Void> subscriber) {
        return NetworkManager.getInstance().getApiService().stopVideoMatch()
                .doOnSubscribe(NetworkManager.createLoginCheckAction(true))
                .compose(RxSchedulers.ioToMain())
                .map(new ResponseMapper<>())
                .subscribe(subscriber);
    }

    /**
     * Passes uid and type in that order, both unchanged.
     */
    public static Subscription deleteCard(@NonNull String uid, int type, @NonNull ToastSubscriber<Void> subscriber) {
        return NetworkManager.getInstance().getApiService().deleteCard(uid, type)
                .doOnSubscribe(NetworkManager.createLoginCheckAction(true))
                .compose(RxSchedulers.ioToMain())
                .map(new ResponseMapper<>())
                .subscribe(subscriber);
    }

    /**
     * Tells the partner with this user id that the match is refused.
     */
    public static Subscription refuseVideoMatch(String toUid, @NonNull ToastSubscriber<Void> subscriber) {
        return NetworkManager.getInstance()
                .getApiService()
                .refuseVideoMatch(toUid)
                .doOnSubscribe(NetworkManager.createLoginCheckAction(true))
                .compose(RxSchedulers.ioToMain())
                .map(new ResponseMapper<>())
                .subscribe(subscriber);
    }

    public static Subscription sendCard(String toUid, @NonNull ToastSubscriber<Void> subscriber) {
        return NetworkManager.getInstance()
                .getApiService()
                .sendCard(toUid)
                .doOnSubscribe(NetworkManager.createLoginCheckAction(true))
                .compose(RxSchedulers.ioToMain())
                .map(new ResponseMapper<>())
                .subscribe(subscriber);
    }

    /**
     * country, province and city are passed in this order, unchanged.
     */
    public static Subscription requestVideoMatch(String country, String province, String city, @NonNull ToastSubscriber<Void> subscriber) {
        // Location values come only from the arguments; this method does not read UserSession.
        return NetworkManager.getInstance()
                .getApiService()
                .requestVideoMatch(country, province, city)
                .doOnSubscribe(NetworkManager.createLoginCheckAction(true))
                .compose(RxSchedulers.ioToMain())
                .map(new ResponseMapper<>())
                .subscribe(subscriber);
    }

    // 用户相关接口

    // 登录
    public static Subscription login(int type, String pid, @NonNull ToastSubscriber<UserResponse> subscriber) {
        // Unlike the other calls, no session is needed yet, so no createLoginCheckAction
        // step is added. The response goes through ResponseMapper, so a failed response reaches
        // the subscriber as a ResponseException.
        return NetworkManager.getInstance()
                .getApiService()
                .login(type, pid)
                .compose(RxSchedulers.ioToMain())
                .map(new ResponseMapper<>())
                .doOnNext(NetworkManager.createUserInfoSaveAction())
                .subscribe(subscriber);
    }

    // 初始化用户信息
    public static Subscription initUserInfo(@NonNull User user, @NonNull ToastSubscriber<UserResponse> subscriber) {
        // createUserInfoSaveAction appears only on calls that change the current user;
        // reportUser leaves it out.
        return NetworkManager.getInstance()
                .getApiService()
                .initUserInfo(user.getSex(), user.getAge(), user.getQrcode(), user.getImgUrl(), user.getNick())
                .doOnSubscribe(NetworkManager.createLoginCheckAction(true))
                .compose(RxSchedulers.ioToMain())
                .map(new ResponseMapper<>())
                .doOnNext(NetworkManager.createUserInfoSaveAction())
                .subscribe(subscriber);
    }

    // 修改二维码
    public static Subscription modifyQrCode(@NonNull String qrCode, @NonNull ToastSubscriber<UserResponse> subscriber) {
        // Sends only the new code, and the returned user is saved before onNext, so readers of the
        // stored profile see the new code first.
        return NetworkManager.getInstance()
                .getApiService()
                .modifyQrCode(qrCode)
                .doOnSubscribe(NetworkManager.createLoginCheckAction(true))
                .compose(RxSchedulers.ioToMain())
                .map(new ResponseMapper<>())
                .doOnNext(NetworkManager.createUserInfoSaveAction())
                .subscribe(subscriber);
    }

    // 举报用户
    public static Subscription reportUser(@NonNull String id, @NonNull String reason, @NonNull ToastSubscriber<Void> subscriber) {
        // Sends the reported id and the reason text; the reply type is Void, so nothing is saved.
        return NetworkManager.getInstance()
                .getApiService()
                .reportUser(id, reason)
                .doOnSubscribe(NetworkManager.createLoginCheckAction(true))
                .compose(RxSchedulers.ioToMain())
                .map(new ResponseMapper<>())
                .subscribe(subscriber);
    }

    // 更新性别和年龄
    public static Subscription updateSexAndAge(@NonNull User user, @NonNull ToastSubscriber<UserResponse> subscriber) {
        // Sends only sex and age from the user. Because setAge keeps an age of 1 to 99 or the
        // default 0, the age sent is in that range unless the object was built from a Parcel.
        return NetworkManager.getInstance()
                .getApiService()
                .modifyUserInfo(user.getSex(), user.getAge())
                .doOnSubscribe(NetworkManager.createLoginCheckAction(true))
                .compose(RxSchedulers.ioToMain())
                .map(new ResponseMapper<>())
                .doOnNext(NetworkManager.createUserInfoSaveAction())
                .subscribe(subscriber);
    }
}
