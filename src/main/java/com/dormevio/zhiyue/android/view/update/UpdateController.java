/*
 * Fetches "/version" on a new thread and compares its verCode with the installed one. When the
 * server's is newer, it shows a dialog on the UI thread whose update button opens the version's
 * url with ACTION_VIEW.
 */
package com.dormevio.zhiyue.android.view.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

/**
 * Asks the server for the latest version and offers a newer one in a dialog. The download itself is
 * left to whatever opens the version's url, so dir is not kept.
 */
public class UpdateController {
	private final ZhiyueApplication application;
	private final Activity activity;

	public UpdateController(ZhiyueApplication application, Activity activity, String dir) {
		this.application = application;
		this.activity = activity;
	}

	/** Checks when forced or when the settings ask for it (once a day); a good answer clears that. */
	public void execute(final UserSettings settings, boolean force) {
		if (!force && !settings.isNeedCheckUpdate()) {
			return;
		}
		new Thread(() -> {
			try {
				String json = application.getZhiyueModel().get("/version");
				if (json == null) {
					return;
				}
				JsonNode v = JsonObjectMapper.getObjectMapper().readTree(json);
				// path gives a missing node rather than null, so an absent verCode reads as 0 and
				// offers nothing. For example, a server verCode of 12 against an installed 11
				// opens the dialog.
				if (v.path("verCode").asInt() > application.getSystemManager().getVerCode()) {
					activity.runOnUiThread(() -> offer(v.path("verName").asText(), v.path("url").asText()));
				}
				// The flag clears after any parsed answer, newer or not. A null answer or an
				// IOException leaves it set, so a later start checks again.
				settings.setNeedCheckUpdate(false);
			} catch (IOException e) {
				Log.d("UpdateController", "version check failed: " + e);
			}
		}).start();
	}

	private void offer(String verName, String url) {
		new AlertDialog.Builder(activity).setTitle("发现新版本 " + verName).setMessage("是否下载并安装新版本？")
				.setPositiveButton("更新", (d, w) -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))))
				.setNegativeButton("取消", null).show();
	}
}
