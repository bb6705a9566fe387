/*
 * Collects share content (title, summary, URL, image), the target platform, the activity and an
 * optional listener through chained setters. share() then validates them and hands the builder to
 * a platform handler from PlatformShare.PlatformFactory. Values must be set before share(), since
 * handlers read them back through the getters. getType derives the content kind from which fields
 * are set.
 */
package com.allaren.dinosaur.component.share;

import android.app.Activity;
import android.text.TextUtils;

import com.allaren.base.activity.BaseActivity;
import com.allaren.base.tools.Logger;
import com.allaren.dinosaur.component.share.image.ShareImage;
import com.allaren.dinosaur.component.share.platform.PlatformShare;
import com.allaren.dinosaur.toast.TopToast;

public class ShareBuilder {

    /**
     * Used when no listener was set; it shows a toast for success, for error (with the exception
     * message) or for cancel.
     */
    private static ShareListener defaultListener = new ShareListener() {
        @Override
        public void onSuccess(SharePlatform platform) {
            Logger.debug("分享成功啦");
            TopToast.make("分享成功").show();
        }

        @Override
        public void onError(SharePlatform platform, Throwable e) {
            Logger.error(e, "分享失败啦");
            TopToast.makeError(e.getMessage()).show();
        }

        @Override
        public void onCancel(SharePlatform platform) {
            TopToast.makeError("取消分享").show();
            Logger.debug("分享取消了");
        }
    };

    private PlatformShare shareHandler;

    private Activity activity;
    private String title;
    private String summary;
    private ShareImage image;
    private ShareListener listener;
    private SharePlatform platform;
    private String url;

    public ShareBuilder(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public ShareBuilder setImage(ShareImage image) {
        this.image = image;
        return this;
    }

    public ShareBuilder setListener(ShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareBuilder setPlatform(SharePlatform platform) {
        this.platform = platform;
        return this;
    }

    public ShareBuilder setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    public ShareBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public ShareBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public ShareImage getImage() {
        return image;
    }

    public ShareListener getListener() {
        return listener;
    }

    public SharePlatform getPlatform() {
        return platform;
    }

    /**
     * Checks in priority order: a non-empty URL wins, then any non-null title or summary, then an
     * image. For example, a title and an image with no URL give SHARE_TYPE_TEXT, so the image does
     * not decide the type.
     */
    public ShareType getType() {
        if (!TextUtils.isEmpty(url)) return ShareType.SHARE_TYPE_WEB_PAGER;
        else if (title != null || summary != null) return ShareType.SHARE_TYPE_TEXT;
        else if (image != null) return ShareType.SHARE_TYPE_IMAGE;

        return ShareType.SHARE_TYPE_NONE;
    }

    public void share() {
        ShareListener listener = getListener();
        if (listener == null) {
            // Stored back into the builder so that getListener also returns the default for
            // handlers that read it from the builder.
            setListener(defaultListener);
            listener = defaultListener;
        }

        if (getPlatform() == null) {
            com.allaren.base.util.Logger.throwIllegalArgument("分享未设置平台信息");
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            com.allaren.base.util.Logger.throwIllegalArgument("activity不能为空");
            return;
        } else if (activity instanceof BaseActivity && activity.isDestroyed()) {
            listener.onError(getPlatform(), new IllegalArgumentException("activity已经销毁了"));
            return;
        }

        // The factory returns a new handler on every call, kept in shareHandler until the next
        // share().
        shareHandler = PlatformShare.PlatformFactory.create(activity, getPlatform());
        shareHandler.share(this, listener);
    }
}
