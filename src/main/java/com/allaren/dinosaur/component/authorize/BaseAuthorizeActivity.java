/*
 * Shared base for the QQ and WeChat authorization screens. It shows a transparent, full-screen
 * activity whose view is built in code, and subclasses close it through finishWithResult. That
 * method returns a status code, an open id and an access token in the launching intent. A tap on
 * the screen cancels with status 0, but only once a two-second delay has passed.
 */
package com.allaren.dinosaur.component.authorize;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.allaren.base.tools.StatusBarUtils;
import com.allaren.base.util.TaskScheduler;
import com.allaren.dinosaur.R;
import com.allaren.dinosaur.base.BaseActivity;
import com.allaren.dinosaur.toast.ToastManager;

class BaseAuthorizeActivity extends BaseActivity implements View.OnClickListener {

    private void bindClickListener(final View content) {
        content.setOnClickListener(this);
    }

    @Override
    protected boolean shouldCheckLogin() {
        // Returns false so this screen does not require a logged-in user.
        return false;
    }

    protected void finishWithResult(int status, String openId, String accessToken) {
        // Reuses the launching intent, so the AppID extra comes back alongside the result keys.
        Intent intent = getIntent();
        intent.putExtra("RESULT_KEY_STATUS", status);
        intent.putExtra("RESULT_KEY_OPENID", openId);
        intent.putExtra("RESULT_KEY_ACCESS_TOKEN", accessToken);
        // RESULT_OK is set for every outcome, so callers must read RESULT_KEY_STATUS to tell
        // success from cancel or failure.
        setResult(Activity.RESULT_OK, intent);
        finish();
        disableTransition();
    }

    @Override
    protected int getLayoutId() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return -1;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // transparent full-screen view; tapping it cancels once the delay has passed
        final View content = new View(this);
        content.setBackgroundResource(R.color.transparent);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(content, layoutParams);
        // Binding the listener only after 2000 ms keeps early taps during startup from cancelling
        // the flow.
        addSubscription(TaskScheduler.postDelayed(() -> bindClickListener(content), 2000L));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        disableTransition();
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    @Override
    public void onClick(View v) {
        ToastManager.show("取消登陆", 100L);
        finishWithResult(0, null, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean isStatusBarEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtils.setStatusBarTranslucent(this);
        }
        // Applies the translucent status bar itself on API 19 and later, and returns false to the
        // base class.
        return false;
    }
}
