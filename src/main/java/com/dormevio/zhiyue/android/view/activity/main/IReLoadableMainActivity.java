/*
 * Declares only DataType; CLIP pairs with a clip id in MainMeta.
 */
package com.dormevio.zhiyue.android.view.activity.main;

/** A main screen that can reload what it shows: the user's feed or one column. */
public interface IReLoadableMainActivity {

	enum DataType {
		USER_FEED, CLIP
	}
}
