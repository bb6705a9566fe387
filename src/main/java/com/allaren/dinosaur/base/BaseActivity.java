package com.allaren.dinosaur.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;

import com.allaren.base.BasePresenter;
import com.allaren.base.presenter.PresenterActivity;
import com.allaren.base.tools.Logger;
import com.allaren.base.tools.ScreenUtils;
import com.allaren.dinosaur.storage.UserSession;
import com.allaren.dinosaur.ui.reg.LoginActivity;
import com.allaren.dinosaur.dialog.loading.LoadingDialog;
import com.allaren.dinosaur.toast.ToastManager;

/**
 * Base activity that sends logged-out users to LoginActivity and finishes itself, unless
 * shouldCheckLogin() returns false.
 */
public abstract class BaseActivity<PresenterType extends BasePresenter>
        extends PresenterActivity<PresenterType>
        implements View.OnClickListener {

    private boolean checkLogin() {
        Intent intent = null;
        if (!UserSession.isLoggedIn() || !hasUser()) {
            intent = new Intent(this, LoginActivity.class);
        }

        if (intent != null) {
            Logger.log("登录验证，当前页面需要登录才能进入");
            // NEW_TASK together with CLEAR_TASK empties the current task, so login becomes the
            // only screen and Back cannot return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("clearTop", true);
            startActivity(intent);
            beforeFinish();
            finish();
            return false;
        }
        return true;
    }

    protected boolean shouldCheckLogin() {
        return true;
    }

    /**
     * Part of the login check, run before the layout: false sends the screen to login as well.
     */
    protected boolean hasUser() {
        return true;
    }

    /**
     * Runs right before the login check finishes this screen.
     */
    protected void beforeFinish() {
    }

    @Override
    protected boolean canCreate() {
        // A screen that needs login and has none stops here, before the layout, initView and initData.
        return !shouldCheckLogin() || checkLogin();
    }

    @Override
    public void showToast(@StringRes int id) {
        ToastManager.showErrorResource(id);
    }

    @Override
    public void showToastWithDelay(@StringRes int id, long delayMillis) {
        ToastManager.showResource(id, delayMillis);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @NonNull
    @Override
    protected Dialog createLoadingDialog() {
        return new LoadingDialog(this);
    }

    @Override
    public void onClick(View v) {
        // All clicks go to ScreenUtils.disableClickTemporarily unless a subclass overrides this.
        ScreenUtils.disableClickTemporarily(v);
    }

}
