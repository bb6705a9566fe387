// Stand-in for the Weibo share SDK's com.sina.weibo.sdk.api.share.BaseRequest (the SDK is served by no registry).
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

public abstract class BaseRequest {

    public String transaction;

    public void toBundle(Bundle bundle) {
        bundle.putString("_weibo_transaction", transaction);
    }
}
