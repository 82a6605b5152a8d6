/*
 * Starts the publish or submission screen by putting a draft, written as JSON, and an AdminSource
 * ordinal into the intent; the started screen reads both back with getSource and getJson.
 * startPublish picks article_post for an ArticlePostDraft and article for any other ArticleDraft.
 * startTougao always sends article and targets the posting screen class that the app context
 * names. Both go through start.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

/** Opens the publish and submission screens with a draft's JSON and its kind (an AdminSource ordinal). */
public class PublishActivityFactory {
	public enum AdminSource {
		article, article_post
	}

	private static final String EXTRA_SOURCE = "source";
	private static final String EXTRA_JSON = "json";

	/**
	 * With no extra present the source reads as article's ordinal, 0. The value is a position, so
	 * reordering AdminSource changes what an int already in an intent means.
	 */
	public static int getSource(Intent intent) {
		return intent.getIntExtra(EXTRA_SOURCE, AdminSource.article.ordinal());
	}

	public static String getJson(Intent intent) {
		return intent.getStringExtra(EXTRA_JSON);
	}

	public static void startPublish(Context context, ArticleDraft draft) {
		start(context, PublishActivity.class,
				draft instanceof ArticlePostDraft ? AdminSource.article_post : AdminSource.article, draft);
	}

	/** Opens the app's posting screen, a TougaoActivity. */
	public static void startTougao(Context context, TougaoDraft draft) {
		ZhiyueApplication app = (ZhiyueApplication) context.getApplicationContext();
		start(context, app.getAppContext().getPostNewActivity(), AdminSource.article, draft);
	}

	/**
	 * When the draft can't be written as JSON, the error is logged and no screen opens.
	 */
	private static void start(Context context, Class<?> screen, AdminSource source, Draft draft) {
		try {
			context.startActivity(new Intent(context, screen).putExtra(EXTRA_SOURCE, source.ordinal())
					.putExtra(EXTRA_JSON, JsonWriter.writeValue(draft)));
		} catch (JsonFormaterException e) {
			Log.e("PublishActivityFactory", "draft not written: " + e);
		}
	}
}
