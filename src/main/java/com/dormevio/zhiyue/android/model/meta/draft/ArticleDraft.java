/*
 * Adds the target column id to the fields every draft shares; ArticlePostDraft extends it.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

/** An article an admin publishes to a column. */
public class ArticleDraft extends Draft {
    private String clipId;

    public String getClipId() {
        return clipId;
    }

    public void setClipId(String clipId) {
        this.clipId = clipId;
    }
}
