package com.allaren.dinosaur.component.share.platform;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.allaren.dinosaur.component.share.ShareBuilder;
import com.allaren.dinosaur.component.share.ShareListener;

/**
 * PlatformFactory creates this handler for SharePlatform.SMS.
 */
public class SmsShare extends PlatformShare {

    public SmsShare(Activity activity) {
        super(activity);
    }

    @Override
    public void share(@NonNull ShareBuilder builder, @NonNull ShareListener listener) {

        // 短信分享未实现
    }
}
