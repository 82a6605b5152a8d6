/*
 * Holds what image loading shares across screens: the ZhiyueModel that downloads bytes, one
 * ImageCache and the fade-in switch. init must run before any load or closeCache, because the
 * cache is null until then. The package-private getters serve ZhiyueScopedImageFetcher.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.content.Context;

import com.dormevio.zhiyue.android.model.ZhiyueModel;

/** The app-wide image source: the server client and the image cache. */
public class ZhiyueImageFetcher {

    private final ZhiyueModel model;
    private ImageCache cache;
    /**
     * Read on the main thread each time a downloaded image is shown, and on by default.
     */
    private boolean fadeIn = true;

    public ZhiyueImageFetcher(Context context, ZhiyueModel model) {
        this.model = model;
    }

    public void setImageFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    public void init(ImageCache.ImageCacheParams params) {
        // Calling init again replaces the cache with a new empty one.
        cache = new ImageCache(params);
    }

    public void closeCache() {
        cache.clear();
    }

    ZhiyueModel getModel() {
        return model;
    }

    ImageCache getCache() {
        return cache;
    }

    boolean isFadeIn() {
        return fadeIn;
    }
}
