/*
 * Downloads bitmaps over HTTP on a pool of three threads and keeps the results in a shared
 * LruCache. A single instance is reached through with(). load puts each successful bitmap into the
 * cache before posting the callback to the main thread. Callers can check getCached first.
 * onLowMemory and onTrimMemory shrink the same cache.
 */
package com.allaren.image;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images over HTTP on background threads and keeps the loaded bitmaps in a memory cache
 * (an eighth of the heap). Results are delivered on the main thread.
 */
public class ImageLoader {

    /**
     * Created lazily by with() and kept for the life of the process.
     */
    private static ImageLoader instance;

    /**
     * The limit is in bytes, because sizeOf counts each bitmap's bytes. On a 256 MB heap the
     * budget is 32 MB. The min keeps a very large heap from overflowing the int.
     */
    private final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    /**
     * At most three downloads run at once; any further loads wait in the executor's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized, so two threads calling it for the first time cannot create two instances.
     */
    public static synchronized ImageLoader with(Context context) {
        if (instance == null) instance = new ImageLoader();
        return instance;
    }

    public Bitmap getCached(String url) {
        return memoryCache.get(url);
    }

    /**
     * The callback gets the bitmap, or null when the download or decoding failed.
     */
    public void load(final String url, final Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                // Failed downloads are not cached, so a later load of the same url tries again.
                if (bitmap != null) memoryCache.put(url, bitmap);
                // The callback is posted to the main looper, so listeners may touch views
                // directly.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(url, bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect timeout 10 s and read timeout 15 s; either one throws, and the catch turns
            // that into null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            try {
                // decodeStream returns null for data it cannot decode, and that null reaches the
                // callback as a failure.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    public void onLowMemory() {
        memoryCache.evictAll();
    }

    /**
     * From TRIM_MEMORY_MODERATE up the cache is emptied; from TRIM_MEMORY_BACKGROUND it is halved.
     */
    public void onTrimMemory(int level) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            memoryCache.evictAll();
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            // size() is in bytes here. With 40 MB held, the least recently used bitmaps are
            // dropped until at most 20 MB remain.
            memoryCache.trimToSize(memoryCache.size() / 2);
        }
    }

    public interface Callback {
        void onLoaded(String url, Bitmap bitmap);
    }
}
