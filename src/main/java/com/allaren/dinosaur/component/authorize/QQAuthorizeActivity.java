/*
 * Gets a QQ open id and access token through the Tencent SDK. beforeInitView reads the AppID
 * extra, creates the Tencent instance and schedules login one second later. login opens QQ
 * authorization only when there is no valid session. The listener maps complete, error and cancel
 * onto finishWithResult with status 1, -1 or 0. onActivityResult forwards the QQ screen's returned
 * data to the SDK.
 */
package com.allaren.dinosaur.component.authorize;

import android.content.Intent;
import android.os.Bundle;

import com.allaren.base.tools.Logger;
import com.allaren.base.util.TaskScheduler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQAuthorizeActivity extends BaseAuthorizeActivity {

    private Tencent tencent;

    final void loginAfterDelay() {
        login();
    }

    private void login() {
        //尝试获取授权，没有授权时会唤起手Q授权
        if (!tencent.isSessionValid()) {
            tencent.login(this, "", new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    String openId = null, token = null;
                    try {
                        openId = ((JSONObject) response).getString("openid");
                        token = ((JSONObject) response).getString("access_token");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A missing field leaves its variable null after the caught JSONException. The
                    // result is status -1 with whatever was read, for example an openid with no
                    // token.
                    if (openId == null || token == null) {
                        finishWithResult(-1, openId, token);
                    } else {
                        finishWithResult(1, openId, token);
                    }
                }

                @Override
                public void onError(UiError error) {
                    Logger.log("==============onError" + error);
                    finishWithResult(-1, null, null);
                }

                @Override
                public void onCancel() {
                    Logger.log("==============onCancel");
                    finishWithResult(0, null, null);
                }
            });
            disableTransition();
        }
    }

    @Override
    protected void beforeInitView(Bundle savedInstanceState) {
        super.beforeInitView(savedInstanceState);
        String appId = getIntent().getStringExtra("AppID");
        // If throwIllegalArgument returns, the screen finishes without setResult, so the caller
        // receives RESULT_CANCELED.
        if (appId == null) {
            com.allaren.base.util.Logger.throwIllegalArgument("QQ认证 没有appid");
            finish();
        } else {
            tencent = Tencent.createInstance(appId, currentActivity.getApplicationContext());
            // Login starts 1 s after setup, unless the screen is closed before.
            addSubscription(TaskScheduler.postDelayed(() -> loginAfterDelay(), 1000L));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the returned data to the SDK with a null listener and does not call super.
        Tencent.onActivityResultData(requestCode, resultCode, data, null);
    }
}
