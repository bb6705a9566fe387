// Stand-in for the Weibo share SDK's com.sina.weibo.sdk.api.WeiboMultiMessage (the SDK is served by no registry):
// a message of a text and/or an image.
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;

    public boolean checkArgs() {
        if (textObject == null && imageObject == null) {
            return false;
        }
        return (textObject == null || textObject.checkArgs()) && (imageObject == null || imageObject.checkArgs());
    }

    public void toBundle(Bundle bundle) {
        if (textObject != null) textObject.toBundle(bundle);
        if (imageObject != null) imageObject.toBundle(bundle);
    }
}
