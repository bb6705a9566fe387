/*
 * Shares to Weibo and relays the outcome to the caller's ShareListener. share() picks one of three
 * paths. If the Weibo app is missing, it sends a multi-message request carrying AuthInfo and the
 * token saved in SharedPreferences. If the app fails the multi-message support check, it reports
 * an error; otherwise it sends a multi-message or a legacy single-object request, chosen by the
 * app's supported API level. After a request is sent, the handler stores the listener and
 * registers itself with SinaActivity, whose later callbacks reach onSuccess, onError or onCancel,
 * which forward the result and unregister.
 */
package com.allaren.dinosaur.component.share.platform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.allaren.dinosaur.component.share.ShareBuilder;
import com.allaren.dinosaur.component.share.ShareListener;
import com.allaren.dinosaur.component.share.SharePlatform;
import com.allaren.dinosaur.component.share.ShareType;
import com.allaren.dinosaur.component.share.image.ShareImage;
import com.allaren.dinosaur.component.share.other.SinaActivity;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SinaShare extends PlatformShare implements ShareListener {

    private IWeiboShareAPI weiboApi;
    /**
     * Null until share() sends a request; the forwarding callbacks skip it while it is null.
     */
    private ShareListener listener;

    public SinaShare(Activity activity) {
        super(activity);
        weiboApi = WeiboShareSDK.createWeiboAPI(activity, "");
        // registerApp runs once per handler, before any sendRequest.
        weiboApi.registerApp();
    }

    /**
     * Saves and loads one Weibo token in the preference file com_weibo_sdk_android under the keys
     * uid, access_token, refresh_token and expires_in; writeAuth and readAuth must use the same
     * names.
     */
    private static class WeiboPrefs {
        public static Oauth2AccessToken readAuth(Context context) {
            if (context == null) {
                return null;
            }

            // For a non-null context a token object is always returned, and keys never written
            // read as empty strings and 0.
            Oauth2AccessToken auth = new Oauth2AccessToken();
            SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android",
                    Context.MODE_APPEND);
            auth.setUid(pref.getString("uid", ""));
            auth.setToken(pref.getString("access_token", ""));
            auth.setRefreshToken(pref.getString("refresh_token", ""));
            auth.setExpiresTime(pref.getLong("expires_in", 0L));
            return auth;
        }

        public static void writeAuth(Context context, Oauth2AccessToken auth) {
            if (context == null || auth == null) {
                return;
            }

            SharedPreferences.Editor editor = context.
                    getSharedPreferences("com_weibo_sdk_android",
                            Context.MODE_APPEND).edit();
            editor.putString("uid", auth.getUid());
            editor.putString("access_token", auth.getToken());
            editor.putString("refresh_token", auth.getRefreshToken());
            editor.putLong("expires_in", auth.getExpiresTime());
            // commit writes synchronously, so the next readAuth sees the new token.
            editor.commit();
        }
    }

    /**
     * Text is always set. An image is added only when the bitmap or path set below passes
     * imageObject.checkArgs(). When false is returned, the error has already been reported and share()
     * registers no callback.
     */
    private boolean shareWithAuth(ShareBuilder builder, ShareListener listener, AuthInfo authInfo, String accessToken) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        // Java string concatenation turns a missing part into the word null: title "Hi", no
        // summary and URL "u" give "Hi null u".
        textObject.text = builder.getTitle() + " " + builder.getSummary() + " " + builder.getUrl();
        message.textObject = textObject;

        ShareImage shareImage = builder.getImage();
        Bitmap bitmap = null;
        if (shareImage != null) bitmap = shareImage.getBitmap();

        ImageObject imageObject = new ImageObject();

        if (bitmap != null) imageObject.setImageObject(bitmap); // 设置图片Bitmap
        else if (shareImage != null && shareImage.getFile() != null) imageObject.imagePath = shareImage.getFile().getAbsolutePath(); // 设置图片路径
        // An image that fails its own check is dropped, leaving a text-only message rather than an
        // error.
        if (imageObject.checkArgs()) message.imageObject = imageObject;

        if (!message.checkArgs()) {
            listener.onError(builder.getPlatform(), new IllegalStateException("分享失败"));
            return false;
        }

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The transaction id is the current time in milliseconds as a string.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;
        // shareWithoutAuth passes both as null, so it takes the plain sendRequest; only the path
        // for a missing app supplies auth.
        if (authInfo == null || accessToken == null) {
            weiboApi.sendRequest(activity, request);
        } else {
            weiboApi.sendRequest(activity, request, authInfo, accessToken, new WeiboAuthListener() {

                @Override
                public void onComplete(Bundle bundle) {
                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                    // A token from a completed authorization replaces the saved one through the
                    // application context, so later shares without the app reuse it. The cancel
                    // and exception callbacks do nothing.
                    WeiboPrefs.writeAuth(SinaShare.this.activity.getApplicationContext(), newToken);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onWeiboException(WeiboException exception) {

                }
            });
        }

        // true only means the request went to the SDK; the real outcome arrives later through
        // SinaActivity.
        return true;
    }

    private boolean shareWithoutAuth(ShareBuilder builder, ShareListener listener) {
        return shareWithAuth(builder, listener, null, null);
    }

    private boolean shareLegacy(ShareBuilder builder, ShareListener listener) {
        WeiboMessage message = new WeiboMessage();
        // Only one object is set: text for TEXT and WEB_PAGER, an image for IMAGE. For NONE,
        // nothing is set before the message.checkArgs() check.
        ShareType type = builder.getType();
        // 分享文本和链接
        if (type == ShareType.SHARE_TYPE_TEXT ||
                type == ShareType.SHARE_TYPE_WEB_PAGER) {
            TextObject textObject = new TextObject();
            textObject.text = builder.getTitle() + " " + builder.getSummary() + " " + builder.getUrl();
            message.mediaObject = textObject;
        }
        // 分享图片
        else if (type == ShareType.SHARE_TYPE_IMAGE) {

            ShareImage shareImage = builder.getImage();
            Bitmap bitmap = null;
            if (shareImage != null) bitmap = shareImage.getBitmap();

            ImageObject imageObject = new ImageObject();

            if (bitmap != null) imageObject.setImageObject(bitmap); // 设置图片Bitmap
            else if (shareImage != null && shareImage.getFile() != null) imageObject.imagePath = shareImage.getFile().getAbsolutePath(); // 设置图片路径
            // For IMAGE, the same bitmap-then-path choice as in shareWithAuth is made, and an
            // image that fails its check leaves mediaObject unset before the message check.
            if (imageObject.checkArgs()) message.mediaObject = imageObject;
        }

        if (!message.checkArgs()) {
            listener.onError(builder.getPlatform(), new IllegalStateException("分享失败"));
            return false;
        }

        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = message;
        // The legacy request carries no auth info.
        weiboApi.sendRequest(activity, request);

        return true;
    }

    @Override
    public void share(@NonNull ShareBuilder builder, @NonNull ShareListener listener) {

        // Stays false when a path reported its own error, so no callback is registered.
        boolean sent = false;

        // When this check is true, the saved token (or "" if readAuth returns null) is passed with
        // authInfo to shareWithAuth, and that one request is the whole share.
        if (!isWeiboInstalled()) {  // 微博未安装
            // 授权信息
            AuthInfo authInfo = new AuthInfo(builder.getActivity(),
                    "", "http://app.example",
                    "email,direct_messages_read,direct_messages_write," +
                            "friendships_groups_read,friendships_groups_write," +
                            "statuses_to_me_read,follow_app_official_microblog," + "invitation_write");

            // 读取本地授权信息
            Oauth2AccessToken accessToken = WeiboPrefs.readAuth(builder.getActivity().getApplicationContext());

            // 分享
            sent = shareWithAuth(builder, listener, authInfo, accessToken != null ? accessToken.getToken() : "");

        } else if (!isSupportMultiMessage()) {  // 微博版本不支持分享
            // Reported at once; the early return skips the callback registration below.
            listener.onError(builder.getPlatform(), new IllegalStateException("你的微博版本不支持分享"));
            return;
        } else {
            // 按微博客户端支持的API版本选择分享方式
            int sdkVersion = weiboApi.getWeiboAppSupportAPI();
            // A supported API level of 10351 or more takes the multi-message path without auth,
            // and anything lower falls back to the legacy single-object message.
            if (sdkVersion >= 10351) {
                sent = shareWithoutAuth(builder, listener);
            } else {
                sent = shareLegacy(builder, listener);
            }
        }

        if (sent) {
            // The listener is stored before registering with SinaActivity, so a callback delivered
            // through it finds the listener in place.
            this.listener = listener;
            SinaActivity.setCallback(this);
        }
    }

    public boolean isSupportMultiMessage() {
        return weiboApi.isWeiboAppSupportAPI();
    }

    public boolean isWeiboInstalled() {
        return weiboApi.isWeiboAppInstalled();
    }

    @Override
    public void onSuccess(SharePlatform platform) {
        if (listener != null) listener.onSuccess(platform);
        // Each forwarding callback unregisters this handler from SinaActivity after relaying, so
        // one share delivers one result.
        SinaActivity.clearCallback(this);
    }

    @Override
    public void onError(SharePlatform platform, Throwable e) {
        if (listener != null) listener.onError(platform, e);
        SinaActivity.clearCallback(this);
    }

    @Override
    public void onCancel(SharePlatform platform) {
        if (listener != null) listener.onCancel(platform);
        SinaActivity.clearCallback(this);
    }
}
