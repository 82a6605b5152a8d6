/*
 * Shows an image in an ImageView, looking it up first in the shared ImageCache under a key of
 * source and size. A hit is shown at once. A non-http source is treated as a file path, decoded
 * downsampled on the calling thread and cached. An http source is downloaded through the model on
 * a new thread, decoded, cached, then shown on the main thread with an optional fade.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.utils.Log;

import java.io.IOException;

/** Loads one screen's images through the app's fetcher: a local file at once, a URL off the UI thread. */
public class ZhiyueScopedImageFetcher {

    private final ZhiyueImageFetcher fetcher;

    public ZhiyueScopedImageFetcher(ZhiyueImageFetcher fetcher) {
        this.fetcher = fetcher;
    }

    public void loadImage(final String src, int w, int h, final ImageView view) {
        // Size is part of the key, so /a.jpg at 100x100 is cached as "/a.jpg@100x100", apart from
        // the same file at 200x200.
        final String key = src + "@" + w + "x" + h;
        final ImageCache cache = fetcher.getCache();
        Bitmap cached = cache.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
        } else if (!src.startsWith("http")) {
            Bitmap bitmap = ImageResizer.decodeSampledBitmapFromFile(src, w, h);
            if (bitmap != null) {
                cache.put(key, bitmap);
                view.setImageBitmap(bitmap);
            }
        } else {
            new Thread(() -> {
                try {
                    byte[] data = fetcher.getModel().getBytes(src);
                    // Remote images are decoded at full size, ignoring w and h. Null bytes or
                    // undecodable data leave the view unchanged.
                    final Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap != null) {
                        cache.put(key, bitmap);
                        // Views may be touched only on the main thread, so showing the bitmap is
                        // posted there.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (fetcher.isFadeIn()) {
                                view.setAlpha(0f);
                                view.animate().alpha(1f);
                            }
                            view.setImageBitmap(bitmap);
                        });
                    }
                } catch (IOException e) {
                    // Only IOException is caught, and the view keeps whatever it showed before.
                    Log.e("ImageFetcher", "load failed " + src + ": " + e);
                }
            }).start();
        }
    }
}
