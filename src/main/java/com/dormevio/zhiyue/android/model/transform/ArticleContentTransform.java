/*
 * Wraps an article's title and body HTML in a full page that links the style sheet and marks the
 * theme on the body. setCssFileName must run before toHtml.
 */
package com.dormevio.zhiyue.android.model.transform;

import android.text.TextUtils;

/** Makes the page an article screen shows: title and content HTML with the app's style sheet. */
public class ArticleContentTransform {

    private final int theme;
    /**
     * Until set, the link's href is the text "null".
     */
    private String cssFileName;

    public ArticleContentTransform(int width, int height, String imageDir, int theme) {
        // Becomes a CSS class on the body: theme 2 gives class "theme2".
        this.theme = theme;
    }

    public void setCssFileName(String cssFileName) {
        this.cssFileName = cssFileName;
    }

    /** Without images every img tag is dropped. */
    public String toHtml(String title, String contentHtml, boolean needImage) {
        // Matched case-insensitively, so both <img src=a> and <IMG src=b/> are removed; the title
        // is escaped, but the body goes in as given.
        String body = needImage ? contentHtml : contentHtml.replaceAll("(?i)<img[^>]*>", "");
        return "<html><head><meta charset=\"utf-8\"/><meta name=\"viewport\" content=\"width=device-width\"/>"
                + "<link rel=\"stylesheet\" href=\"" + cssFileName + "\"/><style>img{max-width:100%}</style></head>"
                + "<body class=\"theme" + theme + "\"><h1>" + TextUtils.htmlEncode(title) + "</h1>" + body
                + "</body></html>";
    }
}
