// Stand-in for the Weibo share SDK's com.sina.weibo.sdk.auth.AuthInfo (the SDK is served by no registry):
// the app key, redirect url and scope of a web authorisation.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}
