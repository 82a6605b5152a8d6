/*
 * Carries a CommunityMeta to CommunityActivity. start writes the meta as JSON under one extra and
 * the contrib type's enum name under another, and getMeta parses the JSON back on the receiving
 * side.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.community.CommunityActivity;
import com.dormevio.zhiyue.android.view.activity.main.CommunityMeta;

/**
 * Opens the community screen with its meta as JSON and the contrib type's name.
 */
public class CommunityActivityFactory {

	private static final String KEY_META = "communityMeta";
	private static final String KEY_CONTRIB_TYPE = "contribType";

	/**
	 * asMain: the screen is the app's main entry, so the screens above it are cleared.
	 */
	public static void start(Context context, boolean asMain,
			ContribProvider.ContribType contribType, CommunityMeta meta) {
		Intent intent = new Intent(context, CommunityActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP matters only when a CommunityActivity is already in the task;
		// the screens above it are then closed.
		if (asMain)
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The type is stored by name, not ordinal. A null contribType throws here, before anything
		// starts.
		intent.putExtra(KEY_CONTRIB_TYPE, contribType.name());
		try {
			// If the meta can't be written, the screen still starts without this extra.
			intent.putExtra(KEY_META, JsonWriter.writeValue(meta));
		} catch (JsonFormaterException e) {
		}
		context.startActivity(intent);
	}

	/** An absent or bad meta reads as an empty one. */
	public static CommunityMeta getMeta(Intent intent) {
		try {
			return JsonParser.getValueEx(intent.getStringExtra(KEY_META),
					CommunityMeta.class);
		} catch (DataParserException e) {
			return new CommunityMeta();
		}
	}
}
