/*
 * Builds the portal screen in code as a single TextView holding getAppChName's value; the
 * application must be a ZhiyueApplication.
 */
package com.dormevio.zhiyue.android.view.activity.square;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dormevio.zhiyue.android.ZhiyueApplication;

/**
 * The portal app's main screen: shows the app's name.
 */
public class AppSquareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setText(((ZhiyueApplication) getApplication()).getAppChName());
		setContentView(view);
	}
}
