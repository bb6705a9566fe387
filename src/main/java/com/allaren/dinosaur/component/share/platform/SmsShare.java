package com.allaren.dinosaur.component.share.platform;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
        // Opens the SMS app with the same text as SystemShare. The listener is never called on
        // this path.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", builder.getTitle() + " " + builder.getSummary() + builder.getUrl());
        builder.getActivity().startActivity(intent);
    }
}
