// Stand-in for the Weibo share SDK's com.sina.weibo.sdk.api.share.WeiboShareAPIImpl (the SDK is
// served by no registry). The Weibo app counts as installed when its share activity (action
// ACTION_WEIBO_ACTIVITY in package com.sina.weibo) resolves; its supported API level is that
// package's versionCode. A request starts that activity with the message in the extras; the Weibo
// app answers by starting the app's activity for ACTION_SDK_REQ_ACTIVITY with the extras
// _weibo_resp_errcode, _weibo_resp_errstr and _weibo_transaction, read by handleWeiboResponse.
// With no Weibo app there is no web share: sendRequest answers false (and the auth listener gets a
// WeiboException).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

class WeiboShareAPIImpl implements IWeiboShareAPI {

    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static final String ACTION_WEIBO_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY";
    private static final int SUPPORT_API = 10350;
    private static final int REQUEST_CODE = 765;

    private final Context context;
    private final String appKey;

    WeiboShareAPIImpl(Context context, String appKey) {
        this.context = context.getApplicationContext();
        this.appKey = appKey;
    }

    private Intent weiboIntent() {
        return new Intent(ACTION_WEIBO_ACTIVITY).setPackage(WEIBO_PACKAGE);
    }

    @Override
    public boolean registerApp() {
        return isWeiboAppInstalled();
    }

    @Override
    public boolean isWeiboAppInstalled() {
        return weiboIntent().resolveActivity(context.getPackageManager()) != null;
    }

    @Override
    public boolean isWeiboAppSupportAPI() {
        return getWeiboAppSupportAPI() >= SUPPORT_API;
    }

    @Override
    public int getWeiboAppSupportAPI() {
        if (!isWeiboAppInstalled()) {
            return -1;
        }
        try {
            return context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    @Override
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
        if (intent == null || handler == null || !intent.hasExtra("_weibo_resp_errcode")) {
            return false;
        }
        BaseResponse response = new BaseResponse();
        response.errCode = intent.getIntExtra("_weibo_resp_errcode", 2);
        response.errMsg = intent.getStringExtra("_weibo_resp_errstr");
        response.transaction = intent.getStringExtra("_weibo_transaction");
        handler.onResponse(response);
        return true;
    }

    @Override
    public boolean sendRequest(Activity activity, BaseRequest request) {
        if (activity == null || request == null || !isWeiboAppInstalled()) {
            return false;
        }
        Bundle extras = new Bundle();
        request.toBundle(extras);
        Intent intent = weiboIntent().putExtras(extras)
                .putExtra("_weibo_appPackage", context.getPackageName())
                .putExtra("_weibo_appKey", appKey);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return true;
    }

    @Override
    public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
        if (isWeiboAppInstalled()) {
            return sendRequest(activity, request);
        }
        if (listener != null) {
            listener.onWeiboException(new WeiboException("Weibo is not installed"));
        }
        return false;
    }
}
