/*
 * Ends an Rx request for the UI. On error it can toast a message chosen from the exception type or
 * response code, then sends the user to login for session failures. On both completion and error
 * it unsubscribes and calls the onFinished hook.
 */
package com.allaren.dinosaur.network.subscriber;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.allaren.base.activity.BaseActivity;
import com.allaren.base.ActivityStack;
import com.allaren.base.tools.Logger;
import com.allaren.base.tools.NetworkUtils;
import com.allaren.dinosaur.R;
import com.allaren.dinosaur.network.exception.NotLoginException;
import com.allaren.dinosaur.network.exception.ResponseException;
import com.allaren.dinosaur.storage.UserSession;
import com.allaren.dinosaur.toast.ToastManager;
import com.allaren.dinosaur.ui.reg.LoginActivity;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

import rx.Subscriber;

// 出错时给出提示，并处理登录失效的Subscriber
public class ToastSubscriber<T> extends LoggingSubscriber<T> {

    private Context context;

    /**
     * False by default, so only the two-argument constructor can turn on the network-error toasts
     * in onError.
     */
    private boolean showError;

    public ToastSubscriber(Context context) {
        this.context = context;
    }

    public ToastSubscriber(Context context, boolean showError) {
        this.context = context;
        this.showError = showError;
    }

    // if current activity is not the login page, clear session and go to login
    private void reLogin(int resId) {
        BaseActivity activity = (BaseActivity) ActivityStack.getInstance().getTopActivity();
        // Skipping when LoginActivity is already on top keeps a failure raised on the login screen
        // from restarting it or clearing the session.
        if (activity != null && !(activity instanceof LoginActivity)) {
            UserSession.clearSession();
            Intent intent = new Intent(context, LoginActivity.class);
            // NEW_TASK lets a non-activity context start the activity. CLEAR_TASK drops the
            // existing back stack, so the user cannot go back past login.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).finish();
            }
            showResourceToast(resId, 500);
        } else {
            Logger.debug("toReLogin:%s", "已经在登录界面,不进行跳转了");
        }
    }

    private void showResourceToast(int resId, int delayMillis) {
        ToastManager.showResource(resId, delayMillis);
    }

    private void showMessage(String tips, int delayMillis) {
        ToastManager.show(tips, delayMillis);
    }

    private void handleBusinessError(Throwable error) {
        if (error instanceof ResponseException) {
            int code = ((ResponseException) error).getCode();

            // Only 2002 and 1002 are tied to the not-logged-in and login-invalid toasts; every
            // other code leaves the session alone.
            if (code == 2002) {
                reLogin(R.string.toast_not_login);
            } else if (code == 1002) {
                reLogin(R.string.toast_login_invalid);
            }

        } else if (error instanceof NotLoginException) {
            reLogin(R.string.toast_not_login);
        }
    }

    private void showNetworkError(Throwable error) {
        error.printStackTrace();
        // This check is not exclusive: the type checks below still run, so an offline user can get
        // two toasts.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            showToast("当前无网络连接，请先设置网络!");
        }

        // Example: a ResponseException with code 503 falls in the 500–599 range and shows the
        // server-error text with (503). A code of -100 goes to the message branch.
        if (error instanceof ResponseException) {
            int code = ((ResponseException) error).getCode();
            if (code == 404) {
                showToast("无法请求到目标地址(404)");
            } else if (code >= 500 && code < 600) {
                showToast("服务器错误(" + code + ")");
            } else {
                if (TextUtils.isEmpty(error.getMessage())) {
                    showToast("网络不稳定，稍后重试");
                } else {
                    showToast(error.getMessage());
                }
            }
        } else if (error instanceof ConnectTimeoutException
                || error instanceof SocketTimeoutException) {
            showToast("请求超时");
        } else if (error instanceof UnknownHostException) {
            showToast("无法请求到服务器");
        } else if (error instanceof IOException) {
            showToast("请求服务器出错");
        } else {
            showToast("网络不稳定，稍后重试");
        }
    }

    protected void showToast(String tips) {
        showMessage(tips, 100);
    }

    /**
     * Empty hook for subclasses, called after unsubscribe at the end of both onCompleted and
     * onError.
     */
    protected void onFinished(Subscriber subscriber) {

    }

    @Override
    public void onCompleted() {
        super.onCompleted();
        unsubscribe();
        onFinished(this);
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        // The toast comes before handleBusinessError, so a 2002 error with showError on shows its
        // message toast and then the login toast.
        if (showError) {
            showNetworkError(e);
        }
        handleBusinessError(e);
        unsubscribe();
        onFinished(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
