/*
 * Static bitmap helpers: decoding a file at a power-of-two reduction fitted to a requested size,
 * and rotating a bitmap with a matrix.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class ImageResizer {

    /** Decodes the file halved (inSampleSize) while it stays at least reqWidth x reqHeight; null when unreadable. */
    public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        options.inSampleSize = 1;
        // Doubles the sample size while one more halving would still cover both requested sides.
        // For 4000x3000 and a request of 1000x750: 2000x1500 fits, so 2; 1000x750 fits, so 4;
        // 500x375 does not, so the loop stops at 4 and decodes 1000x750.
        while (options.outWidth / 2 / options.inSampleSize >= reqWidth
                && options.outHeight / 2 / options.inSampleSize >= reqHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filename, options);
    }

    /** The same bitmap for 0 degrees, else a rotated copy; null when memory runs out. */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        try {
            // createBitmap places the rotated result in a fresh bitmap sized to its bounds, so a
            // 90-degree turn of 400x300 yields 300x400. filter=true smooths the pixels.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
