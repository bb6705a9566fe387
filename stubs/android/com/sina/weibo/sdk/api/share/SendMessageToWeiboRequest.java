// Stand-in for the Weibo share SDK's com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest (the SDK is served by no registry).
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {

    public WeiboMessage message;

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        message.toBundle(bundle);
    }
}
