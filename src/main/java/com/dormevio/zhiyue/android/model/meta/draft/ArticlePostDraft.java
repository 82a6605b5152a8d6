package com.dormevio.zhiyue.android.model.meta.draft;

/** An article posted without adding images; told apart from ArticleDraft with instanceof. */
public class ArticlePostDraft extends ArticleDraft {
}
