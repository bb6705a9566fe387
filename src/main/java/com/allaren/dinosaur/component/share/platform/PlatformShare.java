/*
 * Base for platform handlers, each of which shares a ShareBuilder's content and reports through a
 * ShareListener. PlatformFactory maps each SharePlatform to a new handler. QQ and QZONE both get
 * QqShare, and WEIXIN and WEIXIN_CIRCLE both get WeChatShare, so those handlers read the builder's
 * platform to tell the two apart.
 */
package com.allaren.dinosaur.component.share.platform;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.allaren.dinosaur.component.share.ShareBuilder;
import com.allaren.dinosaur.component.share.ShareListener;
import com.allaren.dinosaur.component.share.SharePlatform;

public abstract class PlatformShare {

    protected Activity activity;

    public PlatformShare(Activity activity) {
        this.activity = activity;
    }

    public abstract void share(@NonNull ShareBuilder builder, @NonNull ShareListener listener);

    public static class PlatformFactory {
        public static PlatformShare create(Activity activity, SharePlatform platform) {
            // Each of the seven SharePlatform values has a case, so handler is non-null for any
            // non-null platform; a null platform makes the switch throw NullPointerException.
            PlatformShare handler = null;

            switch (platform) {
                case SINA:
                    handler = new SinaShare(activity);
                    break;

                case QQ:
                case QZONE:
                    handler = new QqShare(activity);
                    break;

                case WEIXIN:
                case WEIXIN_CIRCLE:
                    handler = new WeChatShare(activity);
                    break;

                case SMS:
                    handler = new SmsShare(activity);
                    break;

                case SYSTEM:
                    handler = new SystemShare(activity);
                    break;
            }

            return handler;
        }
    }
}
