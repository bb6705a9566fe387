/*
 * Receives WeChat SDK callbacks in a blank, invisible activity and turns authorization responses
 * into calls on a static AuthCallback. The callback must be registered through setCallback before
 * authorization starts. It is cleared in onDestroy, so each registration serves one activity
 * lifetime. Each response ends with an immediate finish and no transition animation.
 */
package com.allaren.dinosaur.wxapi;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.allaren.base.tools.Logger;
import com.allaren.base.tools.StatusBarUtils;
import com.allaren.dinosaur.base.BaseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler
{

    /**
     * Static so a caller can register it before this activity exists; it is package-visible and
     * shared by all instances.
     */
    static AuthCallback callback;
    private IWXAPI api;

    public static void setCallback(AuthCallback callback)
    {
        WXEntryActivity.callback = callback;
    }

    @Override
    protected Class getPresenterClass()
    {
        return null;
    }

    @Override
    protected boolean shouldCheckLogin()
    {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState)
    {
        // A bare full-size View serves as the content, since getLayoutId returns -1.
        setContentView(new View(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // The SDK reads the launching intent and calls back onReq or onResp on this activity.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected int getLayoutId()
    {
        return -1;
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        callback = null;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in line with the response now being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq)
    {
    }

    @Override
    public void onResp(BaseResp baseResp)
    {
        int result = baseResp.errCode;
        // Only authorization responses with a registered callback are forwarded; anything else
        // just closes the activity.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH && callback != null && baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            switch (result) {
                case BaseResp.ErrCode.ERR_OK:
                    Logger.debug("微信登陆返回：" + resp.url);
                    // Only the authorization code goes to the caller; the URL is logged and
                    // nothing more.
                    callback.onSuccess(resp.code);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    callback.onCancel();
                    break;
                // Denied and every unlisted error code report onError with an empty message.
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                default:
                    callback.onError("");
                    break;
            }
        }
        // Finishes on every path, with zero enter and exit animations, so the user sees no flash.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected boolean isStatusBarEnabled()
    {
        // 透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtils.setStatusBarTranslucent(this);
        }
        return false;
    }

    public interface AuthCallback
    {
        void onSuccess(String code);

        void onError(String error);

        void onCancel();
    }
}
