/*
 * Wraps the request in a loading dialog on top of ToastSubscriber, with error toasts always on.
 * The dialog is shown in onStart and hidden after completion or error, but only when the context
 * is a BaseActivity.
 */
package com.allaren.dinosaur.network.subscriber;

import android.content.Context;

import com.allaren.base.activity.BaseActivity;

// 带有加载dialog的Subscriber
public abstract class LoadingSubscriber<T> extends ToastSubscriber<T> {

    private Context context;

    public LoadingSubscriber(Context context) {
        super(context, true);
        this.context = context;
    }

    private void hideLoading() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).hideLoadingDialog();
        }
    }

    @Override
    public void onCompleted() {
        super.onCompleted();
        // Runs after super, so the dialog hides only once unsubscribe and onFinished have already
        // run.
        hideLoading();
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        hideLoading();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showLoading();
        }
    }
}
