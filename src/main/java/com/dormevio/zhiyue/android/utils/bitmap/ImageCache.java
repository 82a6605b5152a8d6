/*
 * Holds decoded bitmaps in an LruCache whose budget counts bytes, not entries. Each bitmap is
 * charged its byte count, and the least recently used entries are evicted once the total passes
 * memCacheSize. ImageCacheParams carries that budget: 5 MB unless set to a share of the heap.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;

/** A memory cache of decoded images, sized by its params. */
public class ImageCache {

    private final LruCache<String, Bitmap> memCache;

    public ImageCache(ImageCacheParams params) {
        memCache = new LruCache<String, Bitmap>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // For example, a 100x100 ARGB_8888 bitmap is charged 40000 bytes.
                return value.getByteCount();
            }
        };
    }

    public Bitmap get(String key) {
        return memCache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        memCache.put(key, bitmap);
    }

    public void clear() {
        // Drops every entry; the cache stays usable afterwards.
        memCache.evictAll();
    }

    public static class ImageCacheParams {
        public final File diskCacheDir;
        public int memCacheSize = 5 * 1024 * 1024;
        public int diskCacheSize;

        public ImageCacheParams(File diskCacheDir) {
            this.diskCacheDir = diskCacheDir;
        }

        /** A share of the app's maximum heap, in bytes. */
        public void setMemCacheSizePercent(Context context, float percent) {
            // For example, 0.25 with a 256 MB maximum heap gives 64 MB. Set it before building
            // ImageCache, which reads the size only in its constructor.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory());
        }
    }
}
