/*
 * Two static calls that bind or unbind a device through the api service. Each applies ioToMain
 * scheduling and a ResponseMapper, subscribes the caller's subscriber and returns the
 * Subscription. Only bindDevice runs a login check action.
 */
package com.allaren.dinosaur.network;

import android.support.annotation.NonNull;

import com.allaren.base.tools.RxSchedulers;
import com.allaren.dinosaur.App;
import com.allaren.dinosaur.common.DeviceUtils;
import com.allaren.dinosaur.network.api.NetworkManager;
import com.allaren.dinosaur.network.mapper.ResponseMapper;
import com.allaren.dinosaur.network.subscriber.ToastSubscriber;

import rx.Subscription;

/**
 * 设备 Api
 */

public class DeviceApi {

    /**
     * The login check is attached with doOnSubscribe, so it runs each time the chain is subscribed
     * and before the request goes out.
     */
    public static Subscription bindDevice(@NonNull String pushId, int pushChannel, @NonNull ToastSubscriber<Void> subscriber) {
        // Sends this phone's own id from DeviceUtils and a fixed device type 1 ahead of the push id
        // and push channel.
        return NetworkManager.getInstance()
                .getApiService()
                .bindDevice(DeviceUtils.getDeviceId(App.appContext), 1, pushId, pushChannel)
                .doOnSubscribe(NetworkManager.createLoginCheckAction(true))
                .compose(RxSchedulers.ioToMain())
                .map(new ResponseMapper<>())
                .subscribe(subscriber);
    }

    /**
     * Sends only the token, and no login check runs before this request.
     */
    public static Subscription unbindDevice(@NonNull String token, @NonNull ToastSubscriber<Void> subscriber) {
        return NetworkManager.getInstance()
                .getApiService()
                .unbindDevice(token)
                .compose(RxSchedulers.ioToMain())
                .map(new ResponseMapper<>())
                .subscribe(subscriber);
    }


}
