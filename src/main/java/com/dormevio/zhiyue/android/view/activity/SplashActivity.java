/*
 * Launcher with no layout. onCreate passes the activity and application to
 * MainActivityFactory.supperStart, with null and false for the other arguments, then finishes so
 * Back does not return here.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;

/** The launcher: opens the main screen for the app's type and leaves. */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainActivityFactory.supperStart(this, (ZhiyueApplication) getApplication(), null, false, null, null);
		finish();
	}
}
