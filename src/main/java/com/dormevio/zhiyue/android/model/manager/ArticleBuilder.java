/*
 * Turns a server article detail into the Article the screens use, deriving its plain text with
 * HtmlParserImpl.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleContent;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;

/**
 * Makes the screens' Article from the server's article detail.
 */
public class ArticleBuilder {

    public static Article make(VoArticleDetail detail, Object clip, HtmlParserImpl parser,
            int maxWidth) {
        // detail.content must not be null, since toText calls replaceAll on it. The images list is
        // passed on as the same object, not copied.
        ArticleContent content = new ArticleContent(detail.content,
                parser.toText(detail.content), detail.images);
        // The Article's id is the detail's itemId, not its id.
        return new Article(detail.itemId, detail.title, detail.showType, detail.href,
                detail.share, content);
    }
}
