// Stand-in for the Weibo share SDK's com.sina.weibo.sdk.api.share.WeiboShareSDK (the SDK is served by no registry).
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new WeiboShareAPIImpl(context, appKey);
    }
}
