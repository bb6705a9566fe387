// Stand-in for the Weibo share SDK's com.sina.weibo.sdk.api.share.IWeiboHandler (the SDK is served by no registry).
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse response);
    }
}
