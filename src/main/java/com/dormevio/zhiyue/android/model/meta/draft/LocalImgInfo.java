/*
 * A device image path plus rotation, set once by the constructor.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

/** An image file on the device and its EXIF rotation in degrees. */
public class LocalImgInfo {
    private String path;
    private int rotate;

    /**
     * Gives JSON binding an empty instance; the fields have no setters.
     */
    public LocalImgInfo() {
    }

    public LocalImgInfo(String path, int rotate) {
        this.path = path;
        this.rotate = rotate;
    }

    public String getPath() {
        return path;
    }

    public int getRotate() {
        return rotate;
    }
}
