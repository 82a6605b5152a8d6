/*
 * Builds the community screen in code as one TextView: getAppChName's value, then the meta's
 * article JSON and draft, each on its own labelled line when present.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.activity.factory.CommunityActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.CommunityMeta;

/**
 * The community app's main screen: shows the app's name and the article and draft it was given.
 */
public class CommunityActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommunityMeta meta = CommunityActivityFactory.getMeta(getIntent());
		StringBuilder text = new StringBuilder(
				((ZhiyueApplication) getApplication()).getAppChName());
		// getMeta's fallback leaves both fields null, so each line is added only when its field
		// was set.
		if (meta.articleJson != null)
			text.append("\n文章：").append(meta.articleJson);
		if (meta.draft != null)
			text.append("\n草稿：").append(meta.draft);
		TextView view = new TextView(this);
		view.setText(text);
		setContentView(view);
	}
}
