/*
 * JsonParser binds the server's article JSON to these public fields by name. ArticleBuilder copies
 * showType, href and share unchanged into Article, which gives their meanings.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

/** An article as the server sends it; content is HTML. */
public class VoArticleDetail {
    public String id;
    public String itemId;
    public String title;
    public String content;
    public int showType;
    public int href;
    public int share;
    public List<ImageInfo> images;

    public String getId() {
        return id;
    }
}
