/*
 * Receives WeChat SDK callbacks for payments in a blank, invisible activity and reports the
 * outcome to a static PayCallback. The caller registers the callback before starting payment, and
 * onDestroy clears it. Every outcome passes along the response's prepayId so the caller can match
 * it to its order. The activity then closes itself without animation.
 */
package com.allaren.dinosaur.wxapi;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.allaren.base.tools.StatusBarUtils;
import com.allaren.dinosaur.base.BaseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler
{
    /**
     * Static so it can be set before the SDK launches this activity; it holds only one listener at
     * a time.
     */
    static PayCallback callback;

    public static void setCallback(PayCallback callback)
    {
        WXPayEntryActivity.callback = callback;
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
        // The blank View is the entire content, because getLayoutId returns -1.
        setContentView(new View(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The api field assigned here is declared further down and is reused by onNewIntent.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected int getLayoutId()
    {
        return -1;
    }

    private IWXAPI api;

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

        // Stores the new intent before the SDK handles it, so getIntent returns the current
        // payment response.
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
        // Only payment responses that have a registered callback are forwarded; other responses
        // just finish.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && callback != null && baseResp instanceof PayResp) {
            PayResp resp = (PayResp) baseResp;
            switch (result) {
                case BaseResp.ErrCode.ERR_OK:
                    callback.onSuccess(resp.prepayId);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    callback.onCancel(resp.prepayId);
                    break;
                // Communication errors and all other unlisted codes fall through to onError.
                case BaseResp.ErrCode.ERR_COMM:
                default:
                    callback.onError(resp.prepayId);
                    break;
            }
        }
        // Closes on every response, with no transition animation, whether or not a callback ran.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected boolean isStatusBarEnabled()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarUtils.setStatusBarTranslucent(this);
        }
        return false;
    }

    public interface PayCallback
    {
        void onSuccess(String prepayId);

        void onError(String prepayId);

        void onCancel(String prepayId);
    }

}
