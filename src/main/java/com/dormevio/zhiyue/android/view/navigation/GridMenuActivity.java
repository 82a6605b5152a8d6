/*
 * Builds a one-TextView screen showing the title of a MainMeta that readMeta takes from saved
 * state or the intent. The same meta is written back on save, so a recreated screen shows it
 * again.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;

/**
 * The main screen for the cube navigation: shows its meta's title.
 */
public class GridMenuActivity extends Activity {

	MainMeta meta;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		meta = MainActivityFactory.readMeta(this, savedInstanceState,
				(ZhiyueApplication) getApplication());
		TextView view = new TextView(this);
		view.setText(meta.getTitle());
		setContentView(view);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		MainActivityFactory.onSaveInstanceState(meta, outState);
	}
}
