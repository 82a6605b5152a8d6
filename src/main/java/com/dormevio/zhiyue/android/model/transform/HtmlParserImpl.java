/*
 * Turns article HTML into trimmed plain text, dropping images.
 */
package com.dormevio.zhiyue.android.model.transform;

import android.text.Html;

/** Turns article HTML into plain text (summaries). */
public class HtmlParserImpl {

    /** Images are left out of the text, whatever their width. */
    public HtmlParserImpl(int minImageWidth) {
    }

    public String toText(String html) {
        // img tags are cut out first so Html.fromHtml leaves no image placeholder characters;
        // trim() then drops the line breaks that block tags add at the ends. A null html throws.
        return Html.fromHtml(html.replaceAll("(?i)<img[^>]*>", ""), Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }
}
