/*
 * Launches the camera, which writes to a fixed file in the app's images folder, or a content
 * picker, each under its own request code. The host activity must pass its results to
 * onActivityResult. That method moves the camera file or copies the picked content to a new file,
 * reads its EXIF orientation, and returns the path with the rotation in degrees.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.dormevio.zhiyue.android.model.meta.draft.LocalImgInfo;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Starts the camera or the gallery for a result and turns that result into a local image file. */
public class PictureDialogController {
	private final Activity activity;
	private final SystemManagers systemManagers;
	/**
	 * Caller-chosen request codes. They must differ from each other and from the activity's other
	 * codes, because results are told apart only by them.
	 */
	private final int take;
	private final int peek;

	public PictureDialogController(Activity activity, SystemManagers systemManagers, int take, int peek) {
		this.activity = activity;
		this.systemManagers = systemManagers;
		this.take = take;
		this.peek = peek;
	}

	void takePicture() {
		activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
				.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile())), take);
	}

	void peekPicture() {
		activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), peek);
	}

	// A fixed name, so a result still finds it after the activity was recreated; moved to a new name once taken.
	private File cameraFile() {
		return new File(systemManagers.getAppImageDir(), "camera.jpg");
	}

	private File newFile() {
		// Named by the current time in milliseconds, so two calls in the same millisecond share a
		// name.
		return new File(systemManagers.getAppImageDir(), System.currentTimeMillis() + ".jpg");
	}

	/** The picked image with its EXIF rotation, or null for another request, a cancel or a failure. */
	public LocalImgInfo onActivityResult(int requestCode, int resultCode, Intent data) {
		// Checked first, so a cancel returns before anything is written.
		if (resultCode != Activity.RESULT_OK) {
			return null;
		}
		File file = newFile();
		try {
			if (requestCode == take) {
				// Moving frees the fixed name for the next capture. If the camera wrote nothing,
				// the rename fails and null is returned.
				if (!cameraFile().renameTo(file)) {
					return null;
				}
			} else if (requestCode == peek && data != null && data.getData() != null) {
				Uri uri = data.getData();
				// A file URI is used in place without a copy, so the result may point outside the
				// images folder.
				if ("file".equals(uri.getScheme())) {
					file = new File(uri.getPath());
				} else {
					// Content URIs are copied into the new file. Both streams close even if the
					// copy throws, and that IOException then yields null.
					try (InputStream in = activity.getContentResolver().openInputStream(uri);
							OutputStream out = new FileOutputStream(file)) {
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
						}
					}
				}
			} else {
				return null;
			}
			// Rotation is read from the final file, however it got there.
			return new LocalImgInfo(file.getPath(), rotation(file.getPath()));
		} catch (IOException e) {
			return null;
		}
	}

	private static int rotation(String path) throws IOException {
		// Only the three pure rotations map to degrees. Missing EXIF, normal and mirrored
		// orientations all give 0.
		switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		default:
			return 0;
		}
	}
}
