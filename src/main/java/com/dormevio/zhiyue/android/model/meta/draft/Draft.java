/*
 * Holds the fields all draft kinds share; only the concrete subclasses are stored. DraftManager
 * saves each draft's class name next to its JSON, so a subclass must be bindable by name.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import java.util.List;

/**
 * What DraftManager keeps and DraftUploadService posts. The id is given by DraftManager.addDraft;
 * the fields every kind shares live here.
 */
public abstract class Draft {
    /**
     * Null until DraftManager.addDraft sets it; removeDraft matches drafts by this id alone.
     */
    private String id;
    private String postText;
    private String title;
    // "lat,lng", or null when no location was taken
    private String loc;
    /**
     * Held as given; each element is an image the draft will upload.
     */
    private List<ImageDraftImpl> images;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPostText() {
        return postText;
    }

    public void setPostText(String postText) {
        this.postText = postText;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public List<ImageDraftImpl> getImages() {
        return images;
    }

    public void setImages(List<ImageDraftImpl> images) {
        this.images = images;
    }
}
