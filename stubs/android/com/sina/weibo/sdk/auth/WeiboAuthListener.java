// Stand-in for the Weibo share SDK's com.sina.weibo.sdk.auth.WeiboAuthListener (the SDK is served by no registry).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
