/*
 * Receives the chat badge broadcast and writes its count into the badge view: a count of 3 shows
 * "3", while 0 or a missing extra hides the view. register must come before unregister, since
 * Android throws when asked to unregister a receiver that isn't registered.
 */
package com.dormevio.zhiyue.android.view.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the chat badge's count in a TextView, hidden at 0.
 */
public class BadgeUpdateController extends BroadcastReceiver {
	private final Context context;
	private final TextView badge;

	public BadgeUpdateController(Context context, TextView badge) {
		this.context = context;
		this.badge = badge;
	}

	public void register() {
		IntentFilter filter = new IntentFilter(BadgeRequestFactory.action(BadgeRequestFactory.Type.chat));
		// From Android 13 an export flag is passed; as not exported, the receiver gets only this
		// app's own broadcasts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(this, filter);
		}
	}

	public void unregister() {
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context c, Intent intent) {
		int count = intent.getIntExtra(BadgeRequestFactory.EXTRA_COUNT, 0);
		badge.setText(String.valueOf(count));
		badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}
}
