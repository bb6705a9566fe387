package com.allaren.dinosaur.network;

import android.support.annotation.NonNull;

import com.allaren.base.tools.RxSchedulers;
import com.allaren.dinosaur.model.entity.User;
import com.allaren.dinosaur.model.response.UserResponse;
import com.allaren.dinosaur.network.api.NetworkManager;
import com.allaren.dinosaur.network.mapper.ResponseMapper;
import com.allaren.dinosaur.network.subscriber.ToastSubscriber;

import rx.Subscription;

// 用户相关接口
public class UserApi2 {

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
        // Only sex and age are sent; every other field of user is ignored.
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
