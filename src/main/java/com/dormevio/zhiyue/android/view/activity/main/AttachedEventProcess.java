/*
 * Turns a push message into navigation by parsing it into a PushIntent whose type chooses between
 * opening an article and handling a clip id. Subclasses supply gotoArticle and gotoClip, which
 * receive the results. The article is loaded and built with direct calls inside process, so that
 * work runs on whichever thread calls process. Every failure along the way ends quietly, without
 * calling either subclass method.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.push.PushIntent;
import com.dormevio.zhiyue.android.model.meta.push.PushTypeEnum;
import com.dormevio.zhiyue.android.service.ArticleInfoLoader;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

public abstract class AttachedEventProcess {

	ZhiyueApplication application;
	Activity activity;
	VenderLoader.CheckCallback2 checkCallback2;
	MetaParser metaParser;

	public AttachedEventProcess(MetaParser metaParser, Activity activity,
			ZhiyueApplication application, VenderLoader.CheckCallback2 checkCallback2) {
		this.metaParser = metaParser;
		this.application = application;
		this.activity = activity;
		this.checkCallback2 = checkCallback2;
	}

	public void process(String msg) {
		PushIntent pushIntent = null;
		try {
			pushIntent = metaParser.toPushIntent(msg);
		} catch (DataParserException e) {
		}

		// When parsing fails or the info is blank, the raw message itself is treated as an article
		// id; push types other than article and qmid are ignored.
		if (pushIntent == null || StringUtils.isBlank(pushIntent.getInfo())) {
			Log.e("MainAttatchedEventController", msg);
			processArticle(msg);
		} else {
			int type = pushIntent.getType();
			String info = pushIntent.getInfo();
			// The type is compared with enum ordinals, so reordering PushTypeEnum changes which
			// messages open which screen.
			if (type == PushTypeEnum.article.ordinal()) {
				processArticle(info);
			} else if (type == PushTypeEnum.qmid.ordinal()) {
				processQmid(info);
			}
		}
	}

	private void processQmid(String qmid) {
		long clipId;
		try {
			// A qmid that is not a number ends processing without any callback.
			clipId = Long.parseLong(qmid);
		} catch (Exception e) {
			return;
		}
		// clip 1004 is the admin entry
		if (clipId == 1004L) {
			// VIP apps skip the vendor check and call onBinded with null directly; other apps run
			// VenderLoader.check, which reports through the same callback.
			if (application.isVip()) {
				checkCallback2.onBinded(null);
			} else {
				ZhiyueModel model = application.getZhiyueModel();
				VenderLoader.check(model, activity, checkCallback2, null,
						application.isNav());
			}
		} else {
			gotoClip(clipId);
		}
	}

	private void processArticle(String articleId) {
		VoArticleDetail articleDetail;
		try {
			ArticleInfoLoader articleLoader = new ArticleInfoLoader(
					application.getZhiyueModel());
			articleDetail = articleLoader.loadArticle(articleId);
			if (articleDetail == null)
				return;
		} catch (DataParserException e) {
			return;
		}

		Article article;
		try {
			article = ArticleBuilder.make(articleDetail, null,
					application.getHtmlParserImpl(), application
							.getZhiyueModel().getMaxWidthPixels());
			if (article == null)
				return;
		} catch (Exception e) {
			// Build errors are reported to the event trace with the article id, then dropped.
			if (articleDetail != null)
				ZhiyueEventTrace.foundArticleMakeException(
						articleDetail.getId(), e);
			return;
		}

		// The atom is keyed by the article's item id and wraps the built article.
		CardMetaAtom attachedEventAtom = new CardMetaAtom(article.getItemId(),
				article, null);
		gotoArticle(attachedEventAtom);
	}

	public abstract void gotoArticle(CardMetaAtom attachedEventAtom);

	public abstract void gotoClip(long clipId);

}
