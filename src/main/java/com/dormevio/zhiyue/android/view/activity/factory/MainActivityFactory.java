/*
 * Decides which first screen the app opens and carries the main-screen settings there as a
 * MainMeta serialized to JSON under the MAIN_META extra. The public supperStart fills a MainMeta
 * from application defaults, then routes by app type and, for media and VIP apps, by navigation
 * type. readMeta is the reading side: it takes the saved instance state first, then the launching
 * intent, and falls back to a user-feed MainMeta built from application values.
 * onSaveInstanceState writes the same key so that a recreated activity reads it back. The
 * deprecated members use separate per-field extras instead.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.model.meta.cover.CoverMeta;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.main.CommunityMeta;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.square.AppSquareActivity;
import com.dormevio.zhiyue.android.view.navigation.GridMenuActivity;

public class MainActivityFactory {

	/**
	 * Public so activities can use the same key; both the intent extra and the saved-state bundle
	 * store the JSON under it.
	 */
	public static final String MAIN_META = "MAIN_META";

	private static final String KEY_ARTICLEJSON = "articleJson";
	private static final String KEY_TITLE = "title";
	private static final String KEY_DATATYPE = "dataType";
	private static final String KEY_CLIPID = "clipId";
	private static final String KEY_DRAFT = "draft";
	private static final String KEY_IMAGE_ID = "imageId";

	/**
	 * The two variants differ only in the onlyPush value handed to buildMainFrameIntent; MENU
	 * navigation uses this one.
	 */
	public static void startMainFrameOnlyPush(Context context, MainMeta mainMeta) {
		context.startActivity(buildMainFrameIntent(context, mainMeta, true));
	}

	public static void startMainFrameNotOnlyPush(Context context,
			MainMeta mainMeta) {
		context.startActivity(buildMainFrameIntent(context, mainMeta, false));
	}

	public static void supperStart(Context context,
			ZhiyueApplication application, CoverMeta coverMeta, boolean subApp,
			String articleJson, String draft) {
		MainMeta m = new MainMeta(null, application.getAppChName(),
				application.getMainDefaultDataType(),
				application.getDefaultShowType(), application.isNav());
		// Draft and article JSON are set after construction so that the routing below can hand
		// them to the community screen.
		m.setDraft(draft);
		m.setArticleJson(articleJson);
		supperStart(context, application, m);
	}

	private static void supperStart(Context context,
			ZhiyueApplication application, MainMeta meta) {
		// Community apps pass only the article JSON and draft, wrapped in a CommunityMeta with the
		// ALL contribution type. MENU marks the meta as main and opens the main frame,
		// CUBE_ACTIVITY opens the grid menu, and PORTAL opens the app square. Any other app type
		// or navigation type starts nothing, because neither switch has a default.
		switch (application.getAppType()) {
		case COMMUNITY:
			CommunityActivityFactory.start(context, true, ContribProvider.ContribType.ALL,
					new CommunityMeta(meta.getArticleJson(), meta.getDraft()));
			break;
		case MEDIA:
		case VIP:
			AppParams.NavType navType = application.getNavType();
			switch (navType) {
			case MENU:
				meta.setMain(true);
				startMainFrameOnlyPush(context, meta);
				return;
			case CUBE_ACTIVITY:
				context.startActivity(buildNavIntent(context, meta));
				return;
			}
			break;
		
		case PORTAL:
			Intent intent = new Intent(context, AppSquareActivity.class);
			context.startActivity(intent);
			break;
		}
	}

	public static void onSaveInstanceState(MainMeta metaData,
			Bundle bundleToSave) {
		if (metaData == null)
			return;

		// If serialization fails the key is left out, and because a saved bundle then exists,
		// readMeta skips the intent and builds its default meta.
		try {
			String metaStr = JsonWriter.writeValue(metaData);
			bundleToSave.putString(MAIN_META, metaStr);
		} catch (JsonFormaterException e) {
		}
	}

	public static MainMeta readMeta(Activity mainActivity,
			Bundle savedInstanceState, ZhiyueApplication application) {
		String metaString;
		// Any non-null saved bundle wins over the intent, even one without MAIN_META, in which
		// case getString gives null.
		if (savedInstanceState != null)
			metaString = savedInstanceState.getString(MAIN_META);
		else
			metaString = mainActivity.getIntent().getStringExtra(MAIN_META);

		MainMeta meta = null;
		if (metaString != null) {
			try {
				meta = JsonParser.getValue(JsonObjectMapper.getObjectMapper(),
						metaString, MainMeta.class);
			} catch (DataParserException e) {
				e.printStackTrace();
			}
		}

		// Reached when no JSON was found or parsing failed: a user-feed meta titled with the
		// application's feed title.
		if (meta == null) {
			String feedTitle = application.getFeedTitle();
			meta = new MainMeta(null, feedTitle,
					IReLoadableMainActivity.DataType.USER_FEED,
					application.getDefaultShowType(),
					!application.isNav());
		}
		return meta;
	}
	
	
	private static Intent buildNavIntent(Context context,
		MainMeta mainMeta) {
		return buildIntent(GridMenuActivity.class, context, mainMeta, true);
	}
	
	private static Intent buildIntent(Class<?> c,Context context,
			MainMeta mainMeta,boolean onlyPush) {
		Intent intent = new Intent(context, c);
		// On a serialization failure the intent is still returned, just without MAIN_META, so the
		// opened screen's readMeta uses its default meta.
		try {
			String metaStr = JsonWriter.writeValue(mainMeta);
			intent.putExtra(MAIN_META, metaStr);
		} catch (JsonFormaterException e) {
		}
		return intent;
	}

	private static Intent buildMainFrameIntent(Context context,
			MainMeta mainMeta, boolean onlyPush) {
		return buildIntent(MainFrameActivity.class, context, mainMeta, onlyPush);
	}

	/**
	 * Sends the fixed data type "userfeed" and the feed title string from resources as separate
	 * extras.
	 */
	@Deprecated
	private static void startMainActivity(Context context, Class<?> activity) {
		Intent intent = new Intent(context, activity);
		intent.setClass(context, activity);
		intent.putExtra(KEY_DATATYPE, "userfeed");
		intent.putExtra(KEY_TITLE, context.getResources().getString(
				R.string.title_activity_feed));
		context.startActivity(intent);
	}

	@Deprecated
	public static String getArticleJson(Intent intent) {
		return intent.getStringExtra(KEY_ARTICLEJSON);
	}

	@Deprecated
	public static String getTitle(Intent intent) {
		return intent.getStringExtra(KEY_TITLE);
	}

	@Deprecated
	public static String getDataType(Intent intent) {
		return intent.getStringExtra(KEY_DATATYPE);
	}

	@Deprecated
	public static String getClipId(Intent intent) {
		return intent.getStringExtra(KEY_CLIPID);
	}

	@Deprecated
	public static String getImageId(Intent intent) {
		return intent.getStringExtra(KEY_IMAGE_ID);
	}

	@Deprecated
	public static CoverMeta getCoverData(Intent intent) {
		// Reads the "coverData" key that the deprecated buildIntent writes; a missing or
		// unparsable value leaves the result null.
		String coverData = intent.getStringExtra("coverData");
		CoverMeta coverMeta = null;
		try {
			coverMeta = JsonParser.getValueEx(coverData, CoverMeta.class);
		} catch (DataParserException e) {
		}
		return coverMeta;
	}

	/**
	 * Each argument becomes its own extra under the KEY_ constants; the cover meta is added as
	 * JSON under "coverData" only when it is non-null and serializes without error.
	 */
	@Deprecated
	public static Intent buildIntent(Context context, Class<?> activity,
			String title, String dataType, String clipId, String imageId,
			CoverMeta coverMeta, String articleJson, String draft) {
		Intent intent = new Intent(context, activity);
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_DATATYPE, dataType);
		intent.putExtra(KEY_CLIPID, clipId);
		intent.putExtra(KEY_ARTICLEJSON, articleJson);
		intent.putExtra(KEY_DRAFT, draft);
		if (coverMeta != null) {
			try {
				String coverData = JsonWriter.writeValue(coverMeta);
				intent.putExtra("coverData", coverData);
			} catch (JsonFormaterException e) {
				e.printStackTrace();
			}
		}
		intent.putExtra(KEY_IMAGE_ID, imageId);
		return intent;
	}

}
