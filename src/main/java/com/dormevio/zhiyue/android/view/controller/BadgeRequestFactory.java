/*
 * Builds the badge broadcast: action(Type.chat) gives "com.dormevio.zhiyue.android.BADGE_chat",
 * and the count goes under EXTRA_COUNT in an intent limited to this package.
 */
package com.dormevio.zhiyue.android.view.controller;

import android.content.Context;
import android.content.Intent;

/**
 * Badge counts travel as broadcasts kept inside the app's package, one action per badge type.
 */
public class BadgeRequestFactory {
	public enum Type {
		chat
	}

	/**
	 * Package-visible so that BadgeUpdateController reads the same key.
	 */
	static final String EXTRA_COUNT = "count";

	static String action(Type type) {
		return "com.dormevio.zhiyue.android.BADGE_" + type;
	}

	public static void sendChatBadgeUpdateIntent(Context context, int count, Type type) {
		Intent intent = new Intent(action(type)).setPackage(context.getPackageName());
		context.sendBroadcast(intent.putExtra(EXTRA_COUNT, count));
	}
}
