/*
 * Handles third-party login for the login screen, implementing LoginContract rather than
 * RegContract. A QQ or WeChat sign-in first calls UserApi.login with a platform code. If the
 * session then holds a QR code, push is started and MainActivity replaces the whole task.
 * Otherwise the platform profile is fetched, copied into the session User, and RegAgeActivity is
 * opened with that user. It also fetches IP info and checks for app updates; start and detachView
 * do nothing.
 */
package com.allaren.dinosaur.ui.reg;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.allaren.base.ActivityStack;
import com.allaren.base.ServerTime;
import com.allaren.base.activity.BaseActivity;
import com.allaren.base.presenter.BasePresenter;
import com.allaren.dinosaur.common.DialogUtils;
import com.allaren.dinosaur.component.push.PushManager;
import com.allaren.dinosaur.storage.UserSession;
import com.allaren.dinosaur.model.entity.User;
import com.allaren.dinosaur.model.response.CheckUpdateResponse;
import com.allaren.dinosaur.model.response.IpResponse;
import com.allaren.dinosaur.model.response.QQResponse;
import com.allaren.dinosaur.model.response.UserResponse;
import com.allaren.dinosaur.model.response.WxUserInfoResponse;
import com.allaren.dinosaur.network.AppApi;
import com.allaren.dinosaur.network.UserApi;
import com.allaren.dinosaur.network.subscriber.LoadingSubscriber;
import com.allaren.dinosaur.network.subscriber.ToastSubscriber;
import com.allaren.dinosaur.ui.MainActivity;

import java.util.Calendar;

class RegPresenter extends BasePresenter<LoginContract.LoginView> implements LoginContract.LoginPresenter
{
    @Override
    public void start()
    {
    }

    @Override
    public void loadIpInfo(Context context)
    {
        // Only ToastSubscriber's own handling runs; the IP response is never read here.
        addSubscription(AppApi.fetchIp(new ToastSubscriber<IpResponse>(context)));
    }

    @Override
    public void goToMain(@NonNull BaseActivity activity)
    {
        Intent intent = new Intent(activity, MainActivity.class);
        // NEW_TASK with CLEAR_TASK starts main in a fresh task, so Back cannot return to the login
        // screen; finishOthers then closes any tracked activity other than MainActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
        activity.exitFadeZoomOut();
        ActivityStack.getInstance().finishOthers(MainActivity.class);
    }

    @Override
    public void loginQq(@NonNull BaseActivity activity, @NonNull String id, @NonNull String token)
    {
        // Platform code 1 marks QQ, against 0 for WeChat in loginWx; this request is not passed to
        // addSubscription.
        UserApi.login(1, id, new LoadingSubscriber<UserResponse>(activity) {
            @Override
            public void onNext(UserResponse response)
            {
                // The base handling runs first, and the session is read after it.
                super.onNext(response);

                // A QR code already in the session skips the profile step entirely. Otherwise the
                // QQ profile is fetched to prefill registration, using the same id as openId.
                if (UserSession.hasQrCode()) {
                    PushManager.getInstance().startPush(activity, UserSession.getUserId());
                    goToMain(activity);
                    return;
                }

                loadQqProfile(activity, id, token);
            }
        });
    }

    private void loadQqProfile(@NonNull BaseActivity activity, @NonNull String openId, @NonNull String token)
    {
        AppApi.qqLogin(openId, token, new LoadingSubscriber<QQResponse>(activity) {
            @Override
            public void onNext(QQResponse response)
            {
                super.onNext(response);
                User user = UserSession.getUser();
                // Both a session user and a response are needed; if either is null, only the
                // failure toast is shown and navigation does not happen.
                if (user != null && response != null) {
                    user.setNick(response.getNickname());
                    user.setImgUrl(response.getFigureurl_qq_2());
                    // Only the exact gender string "男" maps to 0; any other value, including null,
                    // maps to 1.
                    user.setSex("男".equals(response.getGender()) ? 0 : 1);
                    // Age is the server calendar year minus the response year, so a year 30 below
                    // the server year gives 30; a year of 0 would give the whole current year.
                    user.setAge(ServerTime.getInstance().getCalendar().get(Calendar.YEAR) - response.getYear());
                    goToRegAge(activity, user);
                    return;
                }
                showToast("QQ登陆失败");
            }
        });
    }

    @Override
    public void detachView()
    {

    }

    @Override
    public void checkUpdate(BaseActivity activity)
    {
        // Every successful response opens the version dialog; no version comparison happens here.
        addSubscription(AppApi.checkUpdate(new ToastSubscriber<CheckUpdateResponse>(activity) {

            @Override
            public void onNext(CheckUpdateResponse response)
            {
                super.onNext(response);
                DialogUtils.showVersionUpdate(activity, response.getVersionInfo(), false);
            }
        }));
    }

    @Override
    public void loginWx(@NonNull BaseActivity activity, @NonNull String id, @NonNull String token)
    {
        UserApi.login(0, id, new LoadingSubscriber<UserResponse>(activity) {
            @Override
            public void onNext(UserResponse response)
            {
                super.onNext(response);
                if (UserSession.hasQrCode()) {
                    PushManager.getInstance().startPush(activity, UserSession.getUserId());
                    goToMain(activity);
                    return;
                }
                loadWxProfile(activity, id, token);
            }

            @Override
            public void onError(Throwable e)
            {
                super.onError(e);
                // Prints the stack trace after the base error handling, which only this login path
                // adds.
                e.printStackTrace();
            }
        });
    }

    private void loadWxProfile(@NonNull BaseActivity activity, @NonNull String openId, @NonNull String token)
    {
        AppApi.fetchWxUserInfo(openId, token, new LoadingSubscriber<WxUserInfoResponse>(activity) {
            @Override
            public void onNext(WxUserInfoResponse response)
            {
                super.onNext(response);
                User user = UserSession.getUser();
                if (user != null && response != null) {
                    user.setNick(response.getNickname());
                    user.setImgUrl(response.getHeadimgurl());
                    // A WeChat sex value of 1 maps to 0, and any other value (0, 2, …) maps to 1,
                    // matching the QQ mapping; unlike QQ, age is not set.
                    user.setSex(response.getSex() == 1 ? 0 : 1);
                    goToRegAge(activity, user);
                    return;
                }
                showToast("微信登陆失败");
            }
        });
    }

    private void goToRegAge(@NonNull BaseActivity activity, @NonNull User user)
    {
        // The filled user goes to RegAgeActivity under the extra key "user", which the receiver
        // must read with the same key.
        Intent intent = new Intent(activity, RegAgeActivity.class);
        intent.putExtra("user", user);
        activity.startActivity(intent);
        // Finishes the login screen, but unlike goToMain it leaves the rest of the task in place.
        activity.finish();
        activity.exitFadeZoomOut();
    }
}
