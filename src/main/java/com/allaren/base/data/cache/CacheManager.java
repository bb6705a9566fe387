/*
 * Saves and restores lists as JSON text in files named by key, kept in a cache directory under the
 * app's files dir, through one lazily created instance. put serializes with fastjson to a
 * temporary file and renames it onto the key's file. load reads the whole file and parses it back
 * as a list of the given class, and remove deletes the file. All three are synchronized on the
 * instance, so calls through it do not interleave.
 */
package com.allaren.base.data.cache;

import com.alibaba.fastjson.JSON;
import com.allaren.base.BaseApplication;
import com.allaren.base.tools.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Lists kept under a key as JSON files in the app's files dir, so they outlive the process.
 */
public class CacheManager {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static CacheManager instance;

    private final File dir;

    CacheManager() {
        // BaseApplication.appContext must be set before the first getInstance.
        dir = new File(BaseApplication.appContext.getFilesDir(), "cache");
    }

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /**
     * The list put under key, or null when there is none or it cannot be read.
     */
    public synchronized <T> List<T> load(String key, Class<T> clazz) {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4 KB chunks until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                data.write(buffer, 0, n);
            }
            return JSON.parseArray(new String(data.toByteArray(), UTF_8), clazz);
        } catch (IOException | RuntimeException e) {
            Logger.log("缓存读取失败：" + key + " " + e);
            return null;
        }
    }

    public synchronized void put(String key, List list) {
        // Called on each put, since the directory may not exist yet.
        dir.mkdirs();
        // Writing to a side file first means a failed write returns before the rename and leaves
        // the previous list under key untouched.
        File temp = new File(dir, key + ".tmp");
        try (OutputStream out = new FileOutputStream(temp)) {
            out.write(JSON.toJSONString(list).getBytes(UTF_8));
        } catch (IOException e) {
            Logger.log("缓存写入失败：" + key + " " + e);
            return;
        }
        if (!temp.renameTo(new File(dir, key))) {
            Logger.log("缓存写入失败：" + key);
        }
    }

    public synchronized void remove(String key) {
        // The result is ignored, so removing a key that has no file is harmless.
        new File(dir, key).delete();
    }
}
