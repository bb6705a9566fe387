/*
 * Signs in with WeChat in two steps. It first sends a SendAuth request to the WeChat app.
 * WXEntryActivity then hands back a code through the static AuthCallback, and AppApi.wxLogin
 * exchanges that code for an open id and access token. The callback is registered only after a
 * successful send and is cleared in onDestroy. Each outcome ends in finishWithResult with status
 * 1, 0 or -1.
 */
package com.allaren.dinosaur.component.authorize;

import android.content.Intent;
import android.os.Bundle;

import com.allaren.base.tools.Logger;
import com.allaren.dinosaur.R;
import com.allaren.dinosaur.model.response.WxAuthResponse;
import com.allaren.dinosaur.network.AppApi;
import com.allaren.dinosaur.network.subscriber.ToastSubscriber;
import com.allaren.dinosaur.wxapi.WXEntryActivity;
import com.allaren.dinosaur.toast.ToastManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxAuthorizeActivity extends BaseAuthorizeActivity {

    private String appId;

    private void requestAccessToken(String code) {
        AppApi.wxLogin(code, new ToastSubscriber<WxAuthResponse>(this, true) {
            @Override
            public void onNext(WxAuthResponse wxAuthResponse) {
                super.onNext(wxAuthResponse);
                Logger.log("微信获取返回" + wxAuthResponse);
                // A nonzero errcode counts as failure even though the request itself returned.
                if (wxAuthResponse.getErrcode() != 0) {
                    finishWithResult(-1, null, null);
                } else {
                    finishWithResult(1, wxAuthResponse.getOpenid(), wxAuthResponse.getAccess_token());
                }
            }
        });
    }

    WXEntryActivity.AuthCallback wxCallback = new WXEntryActivity.AuthCallback() {
        @Override
        public void onSuccess(String code) {
            // A code that arrives after this screen is destroyed is dropped instead of starting a
            // request.
            if (!isDestroyed()) {
                requestAccessToken(code);
            }
        }

        @Override
        public void onCancel() {
            finishWithResult(0, null, null);
        }

        @Override
        public void onError(String desc) {
            finishWithResult(-1, null, null);
        }
    };


    private void sendAuthRequest() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp(appId);
        // Without the WeChat app there is nothing to send to, so the flow fails at once with
        // status -1.
        if (!api.isWXAppInstalled()) {
            ToastManager.showErrorResource(R.string.toast_noinstall_wx_error, 300L);
            finishWithResult(-1, null, null);
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "sample_lib_request";
        boolean argsValid = req.checkArgs();
        // sendReq runs even when checkArgs failed, and both flags are tested together below.
        boolean sent = api.sendReq(req);
        disableTransition();

        if (!argsValid || !sent) {
            finishWithResult(-1, null, null);
            return;
        }
        // Set only after a successful send, so a failed request never leaves a callback
        // registered.
        WXEntryActivity.setCallback(wxCallback);
    }


    @Override
    protected void beforeInitView(Bundle savedInstanceState) {
        super.beforeInitView(savedInstanceState);
        appId = getIntent().getStringExtra("AppID");
        if (appId == null) {
            com.allaren.base.util.Logger.throwIllegalArgument("微信认证 没有appid");
            finish();
        } else {
            sendAuthRequest();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Cleared before super, so WXEntryActivity stops calling into a destroyed screen.
        WXEntryActivity.setCallback(null);
        super.onDestroy();
    }
}
