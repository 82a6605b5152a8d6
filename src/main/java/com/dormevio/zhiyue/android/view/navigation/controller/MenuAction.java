/*
 * Each entry opens its screen through PublishActivityFactory with a fresh empty draft and ignores
 * the clicked View.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.app.Activity;
import android.view.View;

import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivityFactory;

/** The sliding menu's entries: each opens its screen with a new draft. */
public class MenuAction implements IMenuAction {
	private final Activity activity;

	public MenuAction(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void gotoPublish(View v) {
		// A plain ArticleDraft, not an ArticlePostDraft, so the source sent is article.
		PublishActivityFactory.startPublish(activity, new ArticleDraft());
	}

	@Override
	public void gotoTougao(View v) {
		PublishActivityFactory.startTougao(activity, new TougaoDraft());
	}
}
