/*
 * Common start of the article screens: onCreate reads the application, the screen title and the
 * input atom's article from the intent. It stores them in protected fields that subclasses use
 * after calling super.onCreate.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.app.Activity;
import android.os.Bundle;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;

/**
 * Base of the article screens: reads the screen title and the article that
 * ArticleActivityFactory passed.
 */
public abstract class ArticleActivityFrame extends Activity {

	public interface GotoArticle {
		void gotoArticle(CardMetaAtom atom);
	}

	protected ZhiyueApplication app;
	protected String title;
	protected Article article;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getApplication is cast to ZhiyueApplication, so these screens run only inside that
		// application class.
		app = (ZhiyueApplication) getApplication();
		title = ArticleActivityFactory.getInputTitle(getIntent());
		article = ArticleActivityFactory.getInputAtom(getIntent()).getArticle();
	}
}
