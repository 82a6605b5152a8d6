/*
 * Holds the context, application and model that community screens share, and opens articles for
 * them through the GotoArticle interface. The context must be an Activity, because gotoArticle
 * casts it before launching.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;
import android.content.Context;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;

public class CommunityContext implements ArticleActivityFrame.GotoArticle {

	public final Context context;
	final ZhiyueApplication application;
	final ZhiyueModel zhiyueModel;

	public CommunityContext(Context context, ZhiyueApplication application,
			ZhiyueModel zhiyueModel) {
		this.context = context;
		this.application = application;
		this.zhiyueModel = zhiyueModel;
	}

	public Context getContext() {
		return context;
	}

	public ZhiyueApplication getApplication() {
		return application;
	}

	public ZhiyueModel getZhiyueModel() {
		return zhiyueModel;
	}

	public void gotoArticle(CardMetaAtom atom) {
		// Only an href of exactly 1 shows the link, and any non-zero share value enables sharing;
		// like is always on, and gallery mode is left to the article's show type.
		boolean showLink = atom.getArticle().getHref() == 1;
		boolean needShare = atom.getArticle().getShare() != 0;
		ArticleActivityFactory.start((Activity) context, application.getAppChName(),
				atom, true, needShare, showLink, false);
	}

}
