/*
 * A read-only holder for an article body; ArticleBuilder derives the text from the html with
 * HtmlParserImpl.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.util.List;

/**
 * An article's body: its html, the plain text of it and its images in order.
 */
public class ArticleContent {

    private final String html;
    private final String text;
    /**
     * Held as given; null when the server's JSON has no images field.
     */
    private final List<ImageInfo> imageInfos;

    public ArticleContent(String html, String text, List<ImageInfo> imageInfos) {
        this.html = html;
        this.text = text;
        this.imageInfos = imageInfos;
    }

    public String getHtml() {
        return html;
    }

    public String getText() {
        return text;
    }

    public List<ImageInfo> getImageInfos() {
        return imageInfos;
    }
}
