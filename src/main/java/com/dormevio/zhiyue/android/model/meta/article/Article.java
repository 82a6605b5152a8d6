/*
 * A read-only holder that ArticleBuilder fills with the server's values unchanged. Nothing here
 * checks the ints, so any number the server sends reaches the screens.
 */
package com.dormevio.zhiyue.android.model.meta.article;

/**
 * An article as the screens show it. showType 2 is a gallery; href 1 shows the link; share
 * nonzero allows sharing.
 */
public class Article {

    /**
     * Comes from the detail's itemId, not its id.
     */
    private final String itemId;
    private final String title;
    private final int showType;
    private final int href;
    private final int share;
    private final ArticleContent content;

    public Article(String itemId, String title, int showType, int href, int share,
            ArticleContent content) {
        this.itemId = itemId;
        this.title = title;
        this.showType = showType;
        this.href = href;
        this.share = share;
        this.content = content;
    }

    public String getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    public int getShowType() {
        return showType;
    }

    public int getHref() {
        return href;
    }

    /**
     * Any nonzero value, negative ones included, counts as sharing allowed.
     */
    public int getShare() {
        return share;
    }

    public ArticleContent getContent() {
        return content;
    }
}
