/*
 * Activity that receives Weibo share results, shows a toast, forwards the outcome to a
 * ShareListener held in a static field, and then finishes. Callers set the listener before a share
 * and may clear it. onDestroy also clears it, so a listener never outlives this activity.
 */
package com.allaren.dinosaur.component.share.other;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.allaren.dinosaur.component.share.ShareListener;
import com.allaren.dinosaur.component.share.SharePlatform;
import com.allaren.dinosaur.toast.ToastManager;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class SinaActivity extends FragmentActivity implements IWeiboHandler.Response
{

    static ShareListener callback;

    public static void setCallback(ShareListener callback)
    {
        SinaActivity.callback = callback;
    }

    /**
     * Clears the listener only if it is still the given one, so a stale caller cannot remove a
     * listener that was set later.
     */
    public static void clearCallback(ShareListener currentCallback)
    {
        if (SinaActivity.callback == currentCallback)
            SinaActivity.callback = null;

    }

    private IWeiboShareAPI weiboApi;

    @Override
    public void onResponse(BaseResponse baseResponse)
    {
        if (baseResponse != null)
        {
            // 0: success, 1: cancelled, 2: failed
            switch (baseResponse.errCode)
            {
                case 0:
                    ToastManager.show("分享成功");
                    if (callback != null)
                        callback.onSuccess(SharePlatform.SINA);
                    break;
                case 1:
                    ToastManager.show("分享取消");
                    if (callback != null)
                        callback.onCancel(SharePlatform.SINA);
                    break;
                case 2:
                    ToastManager.show("分享失败" + "Error Message: " + baseResponse.errMsg, 500L);
                    if (callback != null)
                        callback.onError(SharePlatform.SINA, new Throwable(baseResponse.errMsg));
                    break;
            }
        }

        // finish runs for every response, including a null one or an unknown errCode.
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The API is created and registered here, and the launching intent is handled at once;
        // onNewIntent reuses this instance.
        weiboApi = WeiboShareSDK.createWeiboAPI(this, "");
        weiboApi.registerApp();
        weiboApi.handleWeiboResponse(getIntent(), this);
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
        // setIntent keeps getIntent in step with the latest delivery before that delivery is
        // handled.
        setIntent(intent);
        weiboApi.handleWeiboResponse(intent, this);
    }
}
