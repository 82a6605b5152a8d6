/*
 * Holds the AppContext it was built with and nothing else; it has no methods beyond the
 * constructor.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import com.dormevio.zhiyue.android.AppContext;

/** Sharing an article to other apps: made once per AppContext. */
public class AppShareMaker {

	private final AppContext appContext;

	public AppShareMaker(AppContext appContext) {
		this.appContext = appContext;
	}
}
