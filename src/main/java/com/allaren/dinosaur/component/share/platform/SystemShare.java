/*
 * Opens the system chooser with a plain-text ACTION_SEND intent built from the builder's title,
 * summary and URL; the listener is never called.
 */
package com.allaren.dinosaur.component.share.platform;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.allaren.dinosaur.component.share.ShareBuilder;
import com.allaren.dinosaur.component.share.ShareListener;

public class SystemShare extends PlatformShare {

    public SystemShare(Activity activity) {
        super(activity);
    }

    @Override
    public void share(@NonNull ShareBuilder builder, @NonNull ShareListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT,
                builder.getTitle() + " " + builder.getSummary() + builder.getUrl());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        builder.getActivity().startActivity(Intent.createChooser(intent, "分享到"));
    }
}
