/*
 * Adds whether the image is local and its shown size to a device image path and rotation. The
 * no-argument constructor lets MetaParser bind arrays of it from JSON.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

/** An image of a draft: the file, whether it is on the device, and its shown size in px. */
public class ImageDraftImpl extends LocalImgInfo {
    private boolean local;
    public int width;
    public int height;

    public ImageDraftImpl() {
    }

    public ImageDraftImpl(LocalImgInfo info, boolean local, int width, int height) {
        // Copies only the path and rotation; the source LocalImgInfo is not kept.
        super(info.getPath(), info.getRotate());
        this.local = local;
        this.width = width;
        this.height = height;
    }

    public boolean isLocal() {
        return local;
    }
}
