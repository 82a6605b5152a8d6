/*
 * Builds the article screen in code: a vertical layout holds the screen title above a WebView. The
 * page comes from the app context's content transform, its text is sized by the app's font
 * setting, and images are included only when isArticleNeedImage says so.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppContext;

/**
 * Shows an article: the screen title, then the article page in a WebView.
 */
public class ArticleActivity extends ArticleActivityFrame {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// ArticleActivityFrame.onCreate fills app, title and article, which the rest of this
		// method reads, so it must run first.
		super.onCreate(savedInstanceState);
		AppContext appContext = app.getAppContext();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView header = new TextView(this);
		header.setText(title);
		layout.addView(header);
		WebView web = new WebView(this);
		web.getSettings().setTextSize(appContext.getArticleFontSize());
		// The base URL given below ends in a slash, so relative links in the page resolve inside
		// the image dir rather than next to it.
		String html = appContext.getArticleContentTransform().toHtml(
				article.getTitle(), article.getContent().getHtml(),
				appContext.isArticleNeedImage());
		// the page links its css from the app's image dir
		web.loadDataWithBaseURL("file://"
				+ app.getSystemManager().getAppImageDir().getPath() + "/",
				html, "text/html", "utf-8", null);
		layout.addView(web);
		setContentView(layout);
	}
}
