/*
 * Two menu entries; the View argument may be null, as MainFrameActivity passes it.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.view.View;

public interface IMenuAction {
	void gotoPublish(View v);

	void gotoTougao(View v);
}
