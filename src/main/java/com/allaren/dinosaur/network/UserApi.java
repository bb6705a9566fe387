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
        return NetworkManager.getInstance().getApiService().a(pageNo, forward ? 1 : 0, minId, pagerSize)
                .b(NetworkManager.createLoginCheckAction(true))
                .a(RxSchedulers.ioToMain())
                .b(new ResponseMapper<>())
                .b(subscriber);
    }

    public static Subscription checkIn(@NonNull ToastSubscriber<Void> subscriber) {
        return NetworkManager.getInstance().getApiService().a()
                .b(NetworkManager.createLoginCheckAction(true))
                .a(RxSchedulers.ioToMain())
                .b(new ResponseMapper<>())
                .b(subscriber);
    }

    public static Subscription submitCode(@NonNull String code, int codeType, @NonNull ToastSubscriber<Void> subscriber) {
        return NetworkManager.getInstance().getApiService().a(code, codeType)
                .b(NetworkManager.createLoginCheckAction(true))
                .a(RxSchedulers.ioToMain())
                .b(new ResponseMapper<>())
                .b(subscriber);
    }

    /**
     * Calls a different service method from removeItem with the same kind of id argument.
     */
    public static Subscription deleteItem(String id, @NonNull ToastSubscriber<Void> subscriber) {
        return NetworkManager.getInstance()
                .getApiService()
                .e(id)
                .b(NetworkManager.createLoginCheckAction(true))
                .a(RxSchedulers.ioToMain())
                .b(new ResponseMapper<>())
                .b(subscriber);
    }

    public static Subscription removeItem(String id, @NonNull ToastSubscriber<Void> subscriber) {
        return NetworkManager.getInstance()
                .getApiService()
                .d(id)
                .b(NetworkManager.createLoginCheckAction(true))
                .a(RxSchedulers.ioToMain())
                .b(new ResponseMapper<>())
                .b(subscriber);
    }

    /**
     * openId, nickName and imgUrl are passed in this order, unchanged.
     */
    public static Subscription bindAccount(String openId, String nickName, String imgUrl, @NonNull ToastSubscriber<Void> subscriber) {
        return NetworkManager.getInstance()
                .getApiService()
                .a(openId, nickName, imgUrl)
                .b(NetworkManager.createLoginCheckAction(true))
                .a(RxSchedulers.ioToMain())
                .b(new ResponseMapper<>())
                .b(subscriber);
    }


}
