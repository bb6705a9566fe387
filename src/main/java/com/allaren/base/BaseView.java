/*
 * View contract a presenter drives: string-resource toasts, optionally delayed, and a loading
 * indicator.
 */
package com.allaren.base;

import android.support.annotation.StringRes;

public interface BaseView<T extends BasePresenter> {

    void showToast(@StringRes int res);

    void showToastWithDelay(@StringRes int res, long delay);

    void showLoading(String content, boolean cancelable);

    void hideLoading();

}
