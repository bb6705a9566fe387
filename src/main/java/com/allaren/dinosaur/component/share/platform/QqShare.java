/*
 * Shares to QQ friends or Qzone through the Tencent SDK, branching on the builder's platform. Link
 * and text content both become a req_type 1 bundle with title, summary and target URL, plus an
 * image source and an appName. Image-only content does nothing and never calls the listener, and
 * any other type reports an error. The SDK calls pass a null listener, so the ShareListener hears
 * nothing for a sent share.
 */
package com.allaren.dinosaur.component.share.platform;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.allaren.base.tools.DeviceUtils;
import com.allaren.dinosaur.common.FileUtils;
import com.allaren.dinosaur.component.share.ShareBuilder;
import com.allaren.dinosaur.component.share.ShareListener;
import com.allaren.dinosaur.component.share.SharePlatform;
import com.allaren.dinosaur.component.share.ShareType;
import com.allaren.dinosaur.component.share.image.ShareImage;
import com.tencent.tauth.Tencent;

import java.io.File;

public class QqShare extends PlatformShare {

    Tencent tencent;

    QqShare(Activity activity) {
        super(activity);
        // A new Tencent instance is created for each handler, using the application context.
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
    }

    @Override
    public void share(@NonNull ShareBuilder builder, @NonNull ShareListener listener) {
        SharePlatform platform = builder.getPlatform();
        ShareType type = builder.getType();

        // 分享链接或文本
        if (type == ShareType.SHARE_TYPE_WEB_PAGER ||
                type == ShareType.SHARE_TYPE_TEXT) {
            Bundle bundle = new Bundle();
            if (platform == SharePlatform.QQ) {  // 分享给QQ好友
                bundle.putInt("req_type", 1);
                bundle.putString("title", builder.getTitle());
                bundle.putString("summary", builder.getSummary());
                bundle.putString("targetUrl", builder.getUrl());
                ShareImage shareImage = builder.getImage();

                if (shareImage != null) {   // 图片
                    File file = shareImage.getFile();
                    // A non-empty local file takes priority as imageLocalUrl; otherwise the key is
                    // sent as imageUrl. A UrlImage has no file, so its URL is used.
                    if (!FileUtils.isEmptyFile(file)) bundle.putString("imageLocalUrl", file.getAbsolutePath());
                    else if (shareImage.getKey() != null) bundle.putString("imageUrl", shareImage.getKey());
                }

                bundle.putString("appName", "Adore爱到");
                tencent.shareToQQ(builder.getActivity(), bundle, null);
            } else {    // 分享给QQ空间
                bundle.putInt("req_type", 1);
                bundle.putString("title", builder.getTitle());
                bundle.putString("summary", builder.getSummary());
                bundle.putString("targetUrl", builder.getUrl());
                ShareImage shareImage = builder.getImage();
                // Qzone takes a list of image URLs, so only the key is used and never a local
                // file. With no image or no key, a fixed one-entry fallback list is sent.
                if (shareImage != null && shareImage.getKey() != null) {
                    bundle.putStringArrayList("imageUrl",
                            DeviceUtils.newSingletonList(shareImage.getKey()));
                } else {
                    bundle.putStringArrayList("imageUrl",
                            DeviceUtils.newSingletonList("http://"));
                }
                bundle.putString("appName", "恐龙");
                tencent.shareToQzone(builder.getActivity(), bundle, null);
            }
        }
        // 分享图片，暂不处理
        else if (type == ShareType.SHARE_TYPE_IMAGE) {
        }
        // 错误
        else listener.onError(builder.getPlatform(), new IllegalStateException("参数有误"));
    }
}
