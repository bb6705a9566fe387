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

    // 拉取用户信息
    public static Subscription fetchUser(int userId, String token, @NonNull ToastSubscriber<UserResponse> subscriber) {
        // Unlike the other calls, the token is passed in explicitly and no createLoginCheckAction
        // step is added. The response goes through ResponseMapper, so a failed response reaches
        // the subscriber as a ResponseException.
        return NetworkManager.getInstance()
                .getApiService()
                .login(userId, token)
                .compose(RxSchedulers.ioToMain())
                .map(new ResponseMapper<>())
                .doOnNext(NetworkManager.createUserInfoSaveAction())
                .subscribe(subscriber);
    }

    // 保存用户数据
    public static Subscription saveUser(@NonNull User user, @NonNull ToastSubscriber<UserResponse> subscriber) {
        // createUserInfoSaveAction appears only on calls that change the current user;
        // changePassword leaves it out.
        return NetworkManager.getInstance()
                .getApiService()
                .initUserInfo(user.getSex(), user.getAge(), user.getQrcode(), user.getImgUrl(), user.getNick())
                .doOnSubscribe(NetworkManager.createLoginCheckAction(true))
                .compose(RxSchedulers.ioToMain())
                .map(new ResponseMapper<>())
                .doOnNext(NetworkManager.createUserInfoSaveAction())
                .subscribe(subscriber);
    }

    // 检索用户信息
    public static Subscription searchUsers(@NonNull String nick, @NonNull ToastSubscriber<UserResponse> subscriber) {
        return NetworkManager.getInstance()
                .getApiService()
                .modifyQrCode(nick)
                .doOnSubscribe(NetworkManager.createLoginCheckAction(true))
                .compose(RxSchedulers.ioToMain())
                .map(new ResponseMapper<>())
                .doOnNext(NetworkManager.createUserInfoSaveAction())
                .subscribe(subscriber);
    }

    // 修改用户密码
    public static Subscription changePassword(@NonNull String oldPwd, @NonNull String newPwd, @NonNull ToastSubscriber<Void> subscriber) {
        return NetworkManager.getInstance()
                .getApiService()
                .reportUser(oldPwd, newPwd)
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
