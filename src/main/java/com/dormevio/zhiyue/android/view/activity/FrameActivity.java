/*
 * Base activity for screens with a header of a title and two text buttons, plus an optional
 * sliding menu. initSlidingMenu inflates the menu layout, wires its publish and tougao entries to
 * close the menu before calling the matching IMenuAction method, and builds the SlidingMenu. menu
 * stays null until initSlidingMenu runs.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.slidingmenu.lib.SlidingMenu;

public class FrameActivity extends Activity {
	protected SlidingMenu menu;

	/** Called by the header buttons through their android:onClick. */
	public interface FrameHeader2btn {
		void btnActionHeaderLeft(View v);

		void btnActionHeaderRight0(View v);
	}

	protected void initSlidingMenu() {
		View view = getLayoutInflater().inflate(R.layout.menu_frame, null);
		view.findViewById(R.id.menu_publish).setOnClickListener(v -> {
			// Toggles first so the menu closes before the next screen opens.
			menu.toggle();
			// getMenuAction builds a fresh MenuAction on every click, and subclasses may override
			// it to supply their own.
			getMenuAction().gotoPublish(v);
		});
		view.findViewById(R.id.menu_tougao).setOnClickListener(v -> {
			menu.toggle();
			getMenuAction().gotoTougao(v);
		});
		menu = new SlidingMenu(this);
		menu.setMenu(view);
	}

	public IMenuAction getMenuAction() {
		return new MenuAction(this);
	}

	/**
	 * Needs a content view holding header_title, btn_header_left and btn_header_right0; otherwise
	 * findViewById yields null.
	 */
	protected void initHeader2BtnSP2(int titleRes, int leftStyle, int leftTextRes, int rightStyle, int rightTextRes) {
		((TextView) findViewById(R.id.header_title)).setText(titleRes);
		initHeaderBtn(R.id.btn_header_left, leftStyle, leftTextRes);
		initHeaderBtn(R.id.btn_header_right0, rightStyle, rightTextRes);
	}

	private void initHeaderBtn(int id, int style, int textRes) {
		TextView btn = (TextView) findViewById(id);
		btn.setTextAppearance(this, style);
		btn.setText(textRes);
	}

	public void notice(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
