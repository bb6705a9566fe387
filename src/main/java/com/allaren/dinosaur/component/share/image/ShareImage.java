/*
 * Wraps one image for sharing behind the ImageSource interface, whose four kinds are bitmap,
 * drawable resource, URL and file. The public getters delegate to the chosen source, which decides
 * whether a file or bitmap exists and how it is made. Bitmap and resource sources write a file on
 * demand and cache it, a file source decodes a sampled bitmap on each call, and a URL source
 * offers only its URL as key. The public constructor takes a drawable resource id, which autoboxes
 * to Integer and so selects ResourceImage.
 */
package com.allaren.dinosaur.component.share.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.DrawableRes;

import com.allaren.base.util.Logger;
import com.allaren.dinosaur.common.BitmapUtils;
import com.allaren.dinosaur.common.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 分享图片，来源可以是文件、链接、资源或Bitmap
 */
public class ShareImage {

    private ImageSource source = null;
    /**
     * Returned as the key by every source except UrlImage, which returns its URL instead.
     */
    private String key;

    public ShareImage(Context context, @DrawableRes int resId, String key) {
        this.key = key;
        setSource(context, resId);
    }

    /**
     * The source is picked by runtime type, checked as File, String, Integer, then Bitmap. Any
     * other type goes to Logger.throwIllegalArgument.
     */
    private void setSource(Context context, Object object) {
        if (object instanceof File) {
            source = new FileImage((File) object);
        } else if (object instanceof String) {
            source = new UrlImage((String) object);
        } else if (object instanceof Integer) {
            source = new ResourceImage(context, (Integer) object);
        } else {
            if (!(object instanceof Bitmap)) {
                Logger.throwIllegalArgument("Don't support type");
            }
            source = new BitmapImage((Bitmap) object);
        }
    }

    public String getKey() {
        return source.getKey();
    }

    public File getFile() {
        return source.getFile();
    }

    public Bitmap getBitmap() {
        return source.getBitmap();
    }

    interface ImageSource {
        String getKey();

        File getFile();

        Bitmap getBitmap();
    }

    class BitmapImage implements ImageSource {

        private Bitmap bitmap;
        private File cachedFile;

        public BitmapImage(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public String getKey() {
            return ShareImage.this.key;
        }

        @Override
        public File getFile() {
            // Writes the bitmap to a file through BitmapUtils, passing 2048.0F, when first needed,
            // and reuses that file while FileUtils.isEmptyFile does not report it empty.
            if (FileUtils.isEmptyFile(cachedFile)) {
                cachedFile = BitmapUtils.saveBitmapToFile(bitmap, 2048.0F);
            }

            return cachedFile;
        }

        @Override
        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    class ResourceImage implements ImageSource {
        private int resId = 0;
        private Context context;
        private File cachedFile;

        public ResourceImage(Context context, int resId) {
            this.context = context;
            this.resId = resId;
        }

        @Override
        public String getKey() {
            return ShareImage.this.key;
        }

        @Override
        public File getFile() {
            if (FileUtils.isEmptyFile(cachedFile)) {
                // Decodes the resource again through getBitmap before writing, since ResourceImage
                // keeps no bitmap.
                cachedFile = BitmapUtils.saveBitmapToFile(getBitmap(), 2048.0F);
            }

            return cachedFile;
        }

        @Override
        public Bitmap getBitmap() {

            Bitmap bitmap = null;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // try-with-resources closes the resource stream. On IOException the trace is printed
            // and whatever was decoded, possibly null, is returned; each call decodes anew.
            try (InputStream in = context.getResources().openRawResource(resId)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bitmap;
        }
    }

    public class UrlImage implements ImageSource {
        String url;

        public UrlImage(String url) {
            this.url = url;
        }

        @Override
        public String getKey() {
            return this.url;
        }

        @Override
        public File getFile() {
            // No local file or bitmap is offered, so callers such as QqShare fall back to getKey,
            // which is the URL.
            return null;
        }

        @Override
        public Bitmap getBitmap() {
            return null;
        }
    }

    public class FileImage implements ImageSource {

        private final File file;

        public FileImage(File file) {
            this.file = file;
        }

        @Override
        public String getKey() {
            return ShareImage.this.key;
        }

        @Override
        public File getFile() {
            return file;
        }

        @Override
        public Bitmap getBitmap() {
            // Decodes a sampled bitmap from the path with 768 and 1024 on every call; nothing is
            // cached.
            return BitmapUtils.decodeSampledBitmap(file.getAbsolutePath(), 768, 1024);
        }
    }
}
