/*
 * Builds and launches the intent that opens one article card, picking a gallery screen or a plain
 * article screen, and gives the opened screen getters to read the extras back. start and
 * startForResult both go through buildIntent and return false without launching when it yields
 * null. The atom itself never goes into the intent: it is stored in the ZhiyueBundle singleton,
 * and only the returned long id travels as an extra, which getInputAtom uses to peek the atom
 * back.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleGallaryActivity;

import java.util.List;

public class ArticleActivityFactory {

	/**
	 * These keys are the contract between buildIntent and the getInput methods, so changing one
	 * string breaks reading on the receiving screen.
	 */
	private static final String KEY_TITLE = "title";
	private static final String KEY_SHOW_LINK = "showLink";
	private static final String KEY_NEED_LIKE = "needLike";
	private static final String KEY_NEED_SHARE = "needShare";
	private static final String KEY_ATOM = "atom";

	/**
	 * Returns false when gallery mode is chosen but the article has no images or an image without
	 * an id, so the caller can react; otherwise it launches and applies the slide-in transition.
	 */
	public static boolean start(Activity activity, String title,
			CardMetaAtom atom, boolean needLike, boolean needShare,
			boolean showLink, boolean isImageArt) {
		Intent intent = buildIntent(activity, title, atom, needLike, needShare,
				showLink, isImageArt);
		if (intent == null)
			return false;

		activity.startActivity(intent);
		// overridePendingTransition has to come right after startActivity to apply to this launch.
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
		return true;
	}

	public static boolean startForResult(Activity activity, String title,
			CardMetaAtom atom, boolean needLike, boolean needShare,
			boolean showLink, boolean isImageArt, int requestCode) {
		Intent intent = buildIntent(activity, title, atom, needLike, needShare,
				showLink, isImageArt);
		if (intent == null)
			return false;

		// The requestCode comes back to the calling activity's onActivityResult.
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
		return true;
	}

	public static String getInputTitle(Intent intent) {
		return intent.getStringExtra(KEY_TITLE);
	}

	public static boolean getInputShowLink(Intent intent) {
		return intent.getBooleanExtra(KEY_SHOW_LINK, false);
	}

	public static boolean getInputNeedLike(Intent intent) {
		return intent.getBooleanExtra(KEY_NEED_LIKE, false);
	}

	public static boolean getInputNeedShare(Intent intent) {
		return intent.getBooleanExtra(KEY_NEED_SHARE, false);
	}

	public static CardMetaAtom getInputAtom(Intent intent) {
		// The default of -1 is used when the extra is missing, and the result then depends on what
		// peek returns for that id.
		long atomId = intent.getLongExtra(KEY_ATOM, -1);
		return (CardMetaAtom) ZhiyueBundle.getInstance().peek(atomId);
	}

	private static Intent buildIntent(Context context, String title,
			CardMetaAtom atom, boolean needLike, boolean needShare,
			boolean showLink, boolean isImageArt) {
		// A show type of 2 forces gallery mode even when the caller passed isImageArt false; for
		// example, CommunityContext always passes false, yet such an article still opens
		// ArticleGallaryActivity.
		int showType = atom.getArticle().getShowType();
		if (showType == 2)
			isImageArt = true;

		if (isImageArt) {
			List<ImageInfo> imageInfos = atom.getArticle().getContent()
					.getImageInfos();
			if (imageInfos == null || imageInfos.size() == 0)
				return null;

			// the gallery needs an id for every image
			for (ImageInfo imageInfo : imageInfos) {
				if (StringUtils.isBlank(imageInfo.getImageId()))
					return null;
			}
		}

		Intent intent;
		if (isImageArt) {
			intent = new Intent(context, ArticleGallaryActivity.class);
		} else {
			intent = new Intent(context, ArticleActivity.class);
		}

		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_SHOW_LINK, showLink);
		intent.putExtra(KEY_NEED_LIKE, needLike);
		intent.putExtra(KEY_NEED_SHARE, needShare);

		// The atom is stored only after every check has passed, so articles that are rejected
		// never enter the bundle.
		long atomId = ZhiyueBundle.getInstance().put(atom);
		intent.putExtra(KEY_ATOM, atomId);

		return intent;
	}

}
