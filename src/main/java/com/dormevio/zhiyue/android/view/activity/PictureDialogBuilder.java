/*
 * Shows a two-item list dialog over the given activity and forwards the choice to the controller.
 * The results come back through the activity's onActivityResult.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.app.AlertDialog;

/** Asks whether to take a photo or pick one; the controller starts it and reads the result. */
public class PictureDialogBuilder {
	private final Activity activity;
	private final PictureDialogController controller;

	public PictureDialogBuilder(Activity activity, PictureDialogController controller) {
		this.activity = activity;
		this.controller = controller;
	}

	public void show() {
		new AlertDialog.Builder(activity).setTitle("添加图片")
				.setItems(new CharSequence[] { "拍照", "从相册选择" }, (dialog, which) -> {
					// Position 0, the first item, starts the camera; any other position opens the
					// picker.
					if (which == 0) {
						controller.takePicture();
					} else {
						controller.peekPicture();
					}
				}).show();
	}
}
