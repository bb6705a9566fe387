// Stand-in for the Weibo share SDK's com.sina.weibo.sdk.api.ImageObject (the SDK is served by no registry):
// an image as JPEG bytes (at most 2 MB) or a file path (at most 10 MB).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageObject extends BaseMediaObject {

    public byte[] imageData;
    public String imagePath;

    public void setImageObject(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        imageData = out.toByteArray();
    }

    @Override
    public boolean checkArgs() {
        if (imageData != null) {
            return imageData.length > 0 && imageData.length <= 2 * 1024 * 1024;
        }
        if (imagePath == null) {
            return false;
        }
        File file = new File(imagePath);
        return file.isFile() && file.length() > 0 && file.length() <= 10 * 1024 * 1024;
    }

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putByteArray("_weibo_message_image", imageData);
        bundle.putString("_weibo_message_image_path", imagePath);
    }
}
