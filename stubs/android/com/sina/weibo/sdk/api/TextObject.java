// Stand-in for the Weibo share SDK's com.sina.weibo.sdk.api.TextObject (the SDK is served by no registry).
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public class TextObject extends BaseMediaObject {

    public String text;

    @Override
    public boolean checkArgs() {
        return text != null && text.length() > 0 && text.length() <= 1024;
    }

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString("_weibo_message_text", text);
    }
}
