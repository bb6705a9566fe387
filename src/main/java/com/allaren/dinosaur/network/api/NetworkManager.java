/*
 * Lazily created singleton that builds two Retrofit services with the same base URL, JSON
 * converter and RxJava call adapter, one on the short-timeout client and one on the long-timeout
 * client. Its static helpers back the reusable Rx actions: LoginCheckAction calls checkLogin and
 * UserInfoSaveAction calls saveUserInfo. The base URL is read once in the constructor, so only
 * getWebHost and resolveUrl follow later changes to testMode.
 */
package com.allaren.dinosaur.network.api;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.allaren.base.tools.Logger;
import com.allaren.dinosaur.App;
import com.allaren.dinosaur.R;
import com.allaren.dinosaur.storage.UserSession;
import com.allaren.dinosaur.model.response.UserResponse;
import com.allaren.dinosaur.network.converter.JsonConverterFactory;
import com.allaren.dinosaur.network.exception.NotLoginException;
import com.allaren.dinosaur.common.QrcodeUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import rx.functions.Action0;
import rx.functions.Action1;

public class NetworkManager {

    private static NetworkManager instance = null;

    private final ApiService apiService;
    private final LongTimeoutApiService longTimeoutApiService;

    /**
     * Null means unset; isTestMode replaces null with false on its first read, so a value set
     * before then is kept.
     */
    public Boolean testMode = null;

    private NetworkManager() {
        apiService = new Retrofit.Builder()
                .client(HttpClients.getShortTimeoutClient())
                .addConverterFactory(JsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(getBaseUrl())
                .build().create(ApiService.class);

        // 这里是比较耗时进行的操作
        longTimeoutApiService = new Retrofit.Builder()
                .client(HttpClients.getLongTimeoutClient())
                .addConverterFactory(JsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(getBaseUrl())
                .build().create(LongTimeoutApiService.class);
    }

    public static NetworkManager getInstance() {
        // 这里使用double-check机制来创建单例对象
        if (instance == null) {
            synchronized (NetworkManager.class) {
                if (instance == null) {
                    instance = new NetworkManager();
                }
            }
        }
        return instance;
    }

    @NonNull
    public static Action1<UserResponse> createUserInfoSaveAction() {
        return UserInfoSaveAction.getInstance();
    }

    @NonNull
    public static Action0 createLoginCheckAction(boolean requireLoggedIn) {
        return LoginCheckAction.create(requireLoggedIn);
    }

    /**
     * Does nothing when requireLoggedIn is false, or when it is true and the session reports a
     * login.
     */
    static void checkLogin(boolean requireLoggedIn) {
        // 登录检查
        if (requireLoggedIn && !UserSession.isLoggedIn()) {
            Logger.log("请先登录");
            throw new NotLoginException(App.getInstance().getString(R.string.toast_not_login));
        }
    }

    /**
     * A non-null response always overwrites the stored user, with null when it carries none; a
     * null response leaves the session unchanged.
     */
    static void saveUserInfo(UserResponse response) {
        // 保存用户信息
        if (response != null) {
            if (response.getUser() != null) {
                UserSession.saveUser(response.getUser());
            } else {
                UserSession.saveUser(null);
            }
        }
    }

    public String resolveUrl(String urlOfPath) {
        return TextUtils.isEmpty(urlOfPath)
                ? ""
                : QrcodeUtils.isUrl(urlOfPath)
                ? urlOfPath
                : getWebHost() + (urlOfPath.startsWith("/") ? urlOfPath.substring(1, urlOfPath.length()) : urlOfPath);
    }

    public boolean isTestMode() {
        if (testMode == null) {
            testMode = false;
        }
        return testMode;
    }

    public String getBaseUrl() {
        return isTestMode() ?
                "https://api.app.example/" :
                "https://api.app.example/";
    }

    public String getWebHost() {
        return isTestMode() ? "http://test.app.example/" : "http://www.app.example/";
    }

    public ApiService getApiService() {
        return apiService;
    }

}
