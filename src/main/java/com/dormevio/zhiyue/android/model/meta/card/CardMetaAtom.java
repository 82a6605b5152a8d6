/*
 * Binds a card id to its article and untyped extra data, all fixed at construction.
 */
package com.dormevio.zhiyue.android.model.meta.card;

import com.dormevio.zhiyue.android.model.meta.article.Article;

/**
 * One article card: its id, the article and the card's extra data.
 */
public class CardMetaAtom {

    public final String id;
    /**
     * Untyped; readers must cast it to whatever the card put there.
     */
    public final Object data;
    private final Article article;

    public CardMetaAtom(String id, Article article, Object data) {
        this.id = id;
        this.article = article;
        this.data = data;
    }

    public Article getArticle() {
        return article;
    }
}
