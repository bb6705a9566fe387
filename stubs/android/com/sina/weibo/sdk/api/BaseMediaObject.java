// Stand-in for the Weibo share SDK's com.sina.weibo.sdk.api.BaseMediaObject (the SDK is served by no registry).
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public abstract class BaseMediaObject {

    public abstract boolean checkArgs();

    /** Puts this object into the request sent to the Weibo app. */
    public abstract void toBundle(Bundle bundle);
}
