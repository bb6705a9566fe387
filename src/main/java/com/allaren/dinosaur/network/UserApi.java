package com.allaren.dinosaur.network;

import android.support.annotation.NonNull;

import com.allaren.base.tools.RxSchedulers;
import com.allaren.dinosaur.model.response.UsersResponse;
import com.allaren.dinosaur.network.api.NetworkManager;
import com.allaren.dinosaur.network.mapper.ResponseMapper;
import com.allaren.dinosaur.network.subscriber.ToastSubscriber;

import rx.Subscription;

/**
 * Every call goes through the same chain: a login check built with true, ioToMain schedulers, a
 * ResponseMapper, then the subscriber. The returned Subscription lets the caller unsubscribe.
 */
public class UserApi {

    public static Subscription fetchUsers(int pageNo, long minId, int pagerSize, boolean forward, @NonNull ToastSubscriber<UsersResponse> subscriber) {
        // forward is sent as 1 or 0; pageNo, minId and pagerSize are passed unchanged.
        return NetworkManager.getInstance().getApiService().getCardList(pageNo, forward ? 1 : 0, minId, pagerSize)
                .doOnSubscribe(NetworkManager.createLoginCheckAction(true))
                .compose(RxSchedulers.ioToMain())
                .map(new ResponseMapper<>())
                .subscribe(subscriber);
    }

    public static Subscription checkIn(@NonNull ToastSubscriber<Void> subscriber) {
        return NetworkManager.getInstance().getApiService().stopVideoMatch()
                .doOnSubscribe(NetworkManager.createLoginCheckAction(true))
                .compose(RxSchedulers.ioToMain())
                .map(new ResponseMapper<>())
                .subscribe(subscriber);
    }

    public static Subscription submitCode(@NonNull String code, int codeType, @NonNull ToastSubscriber<Void> subscriber) {
        return NetworkManager.getInstance().getApiService().deleteCard(code, codeType)
                .doOnSubscribe(NetworkManager.createLoginCheckAction(true))
                .compose(RxSchedulers.ioToMain())
                .map(new ResponseMapper<>())
                .subscribe(subscriber);
    }

    /**
     * Calls a different service method from removeItem with the same kind of id argument.
     */
    public static Subscription deleteItem(String id, @NonNull ToastSubscriber<Void> subscriber) {
        return NetworkManager.getInstance()
                .getApiService()
                .refuseVideoMatch(id)
                .doOnSubscribe(NetworkManager.createLoginCheckAction(true))
                .compose(RxSchedulers.ioToMain())
                .map(new ResponseMapper<>())
                .subscribe(subscriber);
    }

    public static Subscription removeItem(String id, @NonNull ToastSubscriber<Void> subscriber) {
        return NetworkManager.getInstance()
                .getApiService()
                .sendCard(id)
                .doOnSubscribe(NetworkManager.createLoginCheckAction(true))
                .compose(RxSchedulers.ioToMain())
                .map(new ResponseMapper<>())
                .subscribe(subscriber);
    }

    /**
     * openId, nickName and imgUrl are passed in this order, unchanged.
     */
    public static Subscription bindAccount(String openId, String nickName, String imgUrl, @NonNull ToastSubscriber<Void> subscriber) {
        return NetworkManager.getInstance()
                .getApiService()
                .requestVideoMatch(openId, nickName, imgUrl)
                .doOnSubscribe(NetworkManager.createLoginCheckAction(true))
                .compose(RxSchedulers.ioToMain())
                .map(new ResponseMapper<>())
                .subscribe(subscriber);
    }


}
