/*
 * Shares a web page, text or image to WeChat through its SDK. share first checks that the app is
 * installed and new enough, then builds a media object for the builder's type. It wraps that
 * object with the title, summary and an optional thumbnail, and sends the request to either a chat
 * or the timeline. Problems are reported through listener.onError; nothing on this path reports
 * success.
 */
package com.allaren.dinosaur.component.share.platform;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.allaren.dinosaur.common.BitmapUtils;
import com.allaren.dinosaur.component.share.ShareBuilder;
import com.allaren.dinosaur.component.share.ShareListener;
import com.allaren.dinosaur.component.share.SharePlatform;
import com.allaren.dinosaur.component.share.ShareType;
import com.allaren.dinosaur.component.share.image.ShareImage;
import com.allaren.dinosaur.storage.StorageUtils;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatShare extends PlatformShare
{

    private IWXAPI api;

    WeChatShare(Activity activity)
    {
        super(activity);
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
    }

    @Override
    public void share(@NonNull ShareBuilder builder, @NonNull ShareListener listener)
    {
        if (!isInstalled())
        {
            listener.onError(builder.getPlatform(), new IllegalStateException("你还没有安装微信"));
            return;
        }

        if (!isSupported())
        {
            listener.onError(builder.getPlatform(), new IllegalStateException("你的微信版本不支持分享"));
            return;
        }


        WXMediaMessage.IMediaObject mediaObject = null;

        ShareType type = builder.getType();
        ShareImage image = builder.getImage();
        Bitmap bitmap = image != null ? image.getBitmap() : null;

        if (type == ShareType.SHARE_TYPE_WEB_PAGER)
        {
            mediaObject = new WXWebpageObject();
            ((WXWebpageObject) mediaObject).webpageUrl = builder.getUrl();
        }
        else if (type == ShareType.SHARE_TYPE_TEXT)
        {
            // Text shares join the title and summary with no separator.
            mediaObject = new WXTextObject();
            ((WXTextObject) mediaObject).text = builder.getTitle() + builder.getSummary();
        }
        else if (type == ShareType.SHARE_TYPE_IMAGE)
        {
            // Image sources are tried in this order: in-memory bitmap, then local file path.
            if (bitmap != null)
                mediaObject = new WXImageObject(bitmap);
            else if (image != null && image.getFile() != null)
            {
                WXImageObject wxImageObject = new WXImageObject();
                wxImageObject.imagePath = image.getFile().getAbsolutePath();

                mediaObject = wxImageObject;
            }

            //noinspection ConstantConditions
            if (mediaObject == null || !((WXImageObject) mediaObject).checkArgs())
            {
                // checkArgs is the SDK's own validation; an image with neither a bitmap nor a
                // file, or one the SDK rejects, fails here.
                listener.onError(builder.getPlatform(), new IllegalStateException("分享图片失败"));
                return;
            }
        }

        if (mediaObject == null)
        {
            // Reached for any type other than web page, text or image, since none of the branches
            // above sets mediaObject for them.
            listener.onError(builder.getPlatform(), new IllegalStateException("参数有误"));
            return;
        }


        WXMediaMessage msg = new WXMediaMessage();
        // Appending + "" gives a non-null String; a null title or summary becomes the text null.
        msg.title = builder.getTitle() + "";
        msg.mediaObject = mediaObject;
        msg.description = builder.getSummary() + "";

        if (bitmap != null)
        {
            // The thumbnail is scaled to 300 px wide only when both sides exceed 300 px.
            // compressToFile also writes a JPEG into the cache folder and recycles the bitmap it
            // is given when it returns a different one.
            if (bitmap.getHeight() > 300 && bitmap.getWidth() > 300)
            {
                bitmap = BitmapUtils.compressToFile(
                        bitmap, StorageUtils.getCachePath(activity, bitmap.toString()), 300);
            }

            msg.setThumbImage(bitmap);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // WEIXIN goes to a chat session; every other platform value reaching this point goes to
        // the timeline.
        req.scene = builder.getPlatform() == SharePlatform.WEIXIN ?
                SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        api.sendReq(req);
    }


    public boolean isInstalled()
    {
        return api.isWXAppInstalled();
    }

    public boolean isSupported()
    {
        // Supported means the installed WeChat reports an API level at least equal to the SDK's
        // MIN_SDK_INT.
        return api.getWXAppSupportAPI() >= Build.MIN_SDK_INT;
    }
}
