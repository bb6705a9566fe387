/*
 * Builds file-system paths for caches and saved pictures. Cache files live in a files folder under
 * the external cache directory, or the internal cache when external storage is unusable. Each is
 * named by a lowercased HashUtil.md5 of the resource URL plus an extension. Picture paths join a
 * public pictures folder with a timestamp and the URL's extension. That folder is found by briefly
 * inserting a placeholder image into the media store.
 */
package com.allaren.dinosaur.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.allaren.base.util.HashUtil;
import com.allaren.dinosaur.App;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StorageUtils {

    /**
     * 获取files文件夹
     */
    public static File getFilesDir(Context context) {
        return getOrCreateDir(context, "files");
    }

    public static String getDefaultCacheDir() {
        // Falls back to the app's internal cache directory when external storage is not mounted.
        File cacheFile = (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) ?
                Environment.getExternalStorageDirectory()
                : App.getInstance().getCacheDir();
        File file = new File(cacheFile.getPath());

        if (!file.exists()) {
            file.mkdirs();
        }

        return file.getAbsolutePath();
    }

    public static String getCachePath(Context context, String resUrl) {
        return getCacheFilePath(context, resUrl, ".cache");
    }

    /**
     * get a path can be used for file cache, like temp file cache.
     */
    public static String getCacheFilePath(Context context, String resUrl, String ext) {
        File cacheDir = getFilesDir(context);
        // The same URL always maps to the same file, for example getCachePath gives the files
        // folder plus hash plus .cache.
        return new File(cacheDir, hashKey(resUrl) + ext).getAbsolutePath();
    }

    public static String hashKey(String key) {
        return HashUtil.md5(key, 16).toLowerCase();
    }

    private static File getOrCreateDir(Context context, String dirName) {
        String storageDirPath;
        // Uses the internal cache only when external storage is both unmounted and removable.
        // Otherwise it tries the external cache directory, which can be null, and then falls back
        // to internal.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()) {
            storageDirPath = context.getCacheDir().getPath();
        } else {
            File externalCacheDir = context.getExternalCacheDir();
            storageDirPath = externalCacheDir != null ? externalCacheDir.getPath() : context.getCacheDir().getPath();
        }

        File dir = new File(storageDirPath + File.separator + dirName);
        // Creates any missing parent folders, and does nothing if the folder already exists.
        dir.mkdirs();
        return dir;
    }

    public static String newImageFileName(String url) {
        String suffix;
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        // A URL with no recognizable extension is saved as .jpg.
        if (TextUtils.isEmpty(ext)) {
            suffix = ".jpg";
        } else {
            suffix = "." + ext;
        }
        // The timestamp resolves only to the second, and the month has no leading zero.
        return StorageUtils.getPublicPicturesDir("dinosaur") + "dinosaur_" + new SimpleDateFormat("M-dd_HH-mm-ss", Locale.CHINA).format(new Date()) + suffix;
    }

    public static String getPublicPicturesDir(String childFolder) {
        String publicDir = "";
        Cursor cursor = null;
        try {
            if (TextUtils.isEmpty(publicDir)) {
                // insert a placeholder image to find where the media store keeps pictures
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                ContentResolver cr = App.getInstance().getContentResolver();
                // The inserted row's DATA column shows where the media store keeps pictures. The
                // row is deleted again once it has been read.
                Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (null != uri) {
                    cursor = cr.query(uri, null, null, null, null);
                }
                if (null != cursor) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        String path = cursor.getString(columnIndex);
                        if (!TextUtils.isEmpty(path)) {
                            // Keeps the folder part up to the last slash, so
                            // /storage/x/Pictures/a.jpg becomes /storage/x/Pictures/. The child
                            // folder is then appended.
                            path = path.substring(0, path.lastIndexOf("/") + 1);
                            if (path.startsWith("/") && path.endsWith("/")) {
                                publicDir = path + childFolder + File.separator;
                            }
                        }
                    }
                    cr.delete(uri, "", null);
                }
            }
        } catch (Exception e) {
            // fall back to the default directory below
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        // Any failure or missing path leaves publicDir empty, and pictures then go to the default
        // cache directory. Either way the result ends with a separator.
        if (!TextUtils.isEmpty(publicDir)) {
            File dir = new File(publicDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            publicDir = dir.getAbsolutePath() + File.separator;
        } else {
            publicDir = getDefaultCacheDir() + File.separator;
        }
        return publicDir;
    }
}
