/*
 * Turns picker URIs into file paths and copies, renames or moves files into the app's files
 * directory. For content URIs, getPath hands off to resolveContentPath, which reads the DATA
 * column and, if that is empty, copies the content into a UUID-named .cache file through
 * saveStream. The ensure* helpers use renameFile to move a file between a timestamp-named .cache
 * or .jpg name in the files directory, and return null when the move fails.
 */
package com.allaren.dinosaur.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.allaren.base.tools.Logger;
import com.allaren.dinosaur.App;
import com.allaren.dinosaur.storage.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class FileUtils {

    public static String getPath(Activity activity, Uri originalUri) {
        String result = null;

        if (originalUri != null) {
            // The scheme test runs on the decoded string, but resolveContentPath receives the
            // original URI; any other scheme is returned decoded and otherwise unchanged.
            result = Uri.decode(originalUri.toString());
            if (result.toLowerCase().startsWith("content:")) {
                result = resolveContentPath(activity, originalUri);
            } else if (result.toLowerCase().startsWith("file://")) {
                if (result.length() > 7) {
                    result = result.substring(7, result.length());
                }
            }
        }

        return result;
    }

    /**
     *  判断给定文件是否为空文件
     */
    public static boolean isEmptyFile(File file) {
        return file == null || !file.exists() || !file.isFile() || file.length() <= 0;
    }

    /**
     * 文件重命名
     *
     * @param source 源文件
     * @param target 目标文件
     */
    public static boolean renameFile(File source, File target) {
        if (isEmptyFile(source) || target == null) {
            return false;
        }
        // Returns renameTo's result, which is false when the move fails.
        return source.renameTo(target);
    }

    /**
     * 保存流
     */
    public static boolean saveStream(InputStream in, File out) {
        boolean result = false;
        OutputStream os = null;
        try {
            os = new FileOutputStream(out);
            // Copies in 1 MiB chunks and flushes after each one. Both streams are then closed,
            // including the caller's input; an IOException returns false and leaves whatever was
            // already written in out.
            byte[] data = new byte[1024 * 1024];
            int count;
            while ((count = in.read(data)) != -1) {
                os.write(data, 0, count);
                os.flush();
            }
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            DeviceUtils.closeQuietly(in);
            DeviceUtils.closeQuietly(os);
        }
        return result;
    }

    /**
     * 确保给定的缓存文件为.cache格式
     *
     * @param file 本地文件
     * @return 如果给定文件存在则重命名为.cache格式文件并返回，否则返空
     */
    @Nullable
    public static File ensureCacheFile(File file) {
        File target = null;
        // A .cache name is returned without checking that the file exists. Any other non-empty
        // file is moved to <files dir>/<millis>.cache, and a null, empty or unmovable file yields
        // null.
        if (file != null && file.getAbsolutePath().endsWith(".cache")) {
            //后缀已经是cache了
            target = file;
        } else if (!isEmptyFile(file)) {
            //文件存在
            target = new File(StorageUtils.getFilesDir(App.appContext).getAbsolutePath() + File.separator + System.currentTimeMillis() + ".cache");
            if (!renameFile(file, target)) {
                target = null;
            }
        }
        return target;
    }

    /**
     * 确保给定的缓存文件为.jpg格式
     *
     * @param file 本地文件
     * @return 如果给定文件存在则重命名为.jpg格式文件并返回，否则返空
     */
    @Nullable
    public static File ensureJpgFile(File file) {
        File target = null;
        // Works like ensureCacheFile in reverse. Any path not ending in .cache is returned
        // unchanged even if missing, and a non-empty .cache file is moved to <files
        // dir>/<millis>.jpg. Null input falls through to isEmptyFile and yields null.
        if (file != null && !file.getAbsolutePath().endsWith(".cache")) {
            target = file;
        } else if (!isEmptyFile(file)) {
            //文件存在
            target = new File(StorageUtils.getFilesDir(App.appContext).getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg");
            if (!renameFile(file, target)) {
                target = null;
            }
        }
        return target;
    }

    public static String resolveContentPath(Activity activity, Uri uri) {
        String result = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            // Any Throwable, such as one from a null cursor or a failed stream open, is caught
            // below and makes the whole result null.
            Cursor cursor = activity.managedQuery(uri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);

            if (TextUtils.isEmpty(result)) {
                // 没有本地路径时把内容复制到缓存文件
                final ContentResolver resolver = activity.getContentResolver();
                File file = new File(StorageUtils.getFilesDir(activity) + File.separator + UUID.randomUUID() + ".cache");
                InputStream is = resolver.openInputStream(uri);
                boolean saved = saveStream(is, file);
                // A copy that failed partway leaves a truncated file, so its path is not returned.
                if (saved && file.exists()) {
                    result = file.getAbsolutePath();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Overwrites targetFile and closes both streams on every path. Returns true only after every
     * byte was written; failures also go to util.Logger.logException.
     */
    public static boolean copyFile(File sourceFile, File targetFile) {
        // The elapsed time is logged at debug level only when the copy completes.
        long begin = System.currentTimeMillis();

        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        boolean result = false;
        try {
            // 新建文件输入流
            inStream = new FileInputStream(sourceFile);

            // 新建文件输出流
            outStream = new FileOutputStream(targetFile);

            // 缓冲数组
            byte[] b = new byte[1024 * 1024];
            int len;
            // Uses the same 1 MiB chunked loop as saveStream; opening targetFile truncates it, so
            // a failure leaves a partial copy.
            while ((len = inStream.read(b)) != -1) {
                outStream.write(b, 0, len);
                outStream.flush();
            }

            long end = System.currentTimeMillis();
            Logger.debug("copyFile time =" + (end - begin));
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            com.allaren.base.util.Logger.logException(e);
        } catch (IOException e) {
            e.printStackTrace();
            com.allaren.base.util.Logger.logException(e);
        } finally {
            DeviceUtils.closeQuietly(inStream);
            DeviceUtils.closeQuietly(outStream);
        }

        return result;
    }

}
