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

    public static Subscription getCardList(int type, long modifyTime, int size, boolean loadMore, @NonNull ToastSubscriber<UsersResponse> subscriber) {
        // loadMore is sent as refreshType 1 or 0; type, modifyTime and size are passed unchanged.
        return NetworkManager.getInstance().getApiService().getCardList(type, loadMore ? 1 : 0, modifyTime, size)
                .doOnSubscribe(NetworkManager.createLoginCheckAction(true))
                .compose(RxSchedulers.ioToMain())
                .map(new ResponseMapper<>())
                .subscribe(subscriber);
    }

    public static Subscription stopVideoMatch(@NonNull ToastSubscriber<Void> subscriber) {
        return NetworkManager.getInstance().getApiService().stopVideoMatch()
                .doOnSubscribe(NetworkManager.createLoginCheckAction(true))
                .compose(RxSchedulers.ioToMain())
                .map(new ResponseMapper<>())
                .subscribe(subscriber);
    }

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
        return NetworkManager.getInstance()
                .getApiService()
                .requestVideoMatch(country, province, city)
                .doOnSubscribe(NetworkManager.createLoginCheckAction(true))
                .compose(RxSchedulers.ioToMain())
                .map(new ResponseMapper<>())
                .subscribe(subscriber);
    }


}
