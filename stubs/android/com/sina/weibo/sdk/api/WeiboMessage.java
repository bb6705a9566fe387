// Stand-in for the Weibo share SDK's com.sina.weibo.sdk.api.WeiboMessage (the SDK is served by no registry):
// a message of one media object.
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public class WeiboMessage {

    public BaseMediaObject mediaObject;

    public boolean checkArgs() {
        return mediaObject != null && mediaObject.checkArgs();
    }

    public void toBundle(Bundle bundle) {
        mediaObject.toBundle(bundle);
    }
}
