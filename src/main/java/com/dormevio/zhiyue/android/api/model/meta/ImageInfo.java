/*
 * An article image as the server sends it, bound through its public field names.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class ImageInfo {
    public String imageId;
    public String url;

    public String getImageId() {
        return imageId;
    }

    public String getUrl() {
        return url;
    }
}
