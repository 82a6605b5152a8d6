/*
 * Static checks run before posting. check either calls back at once or starts the binding screen.
 * hasAdminAuthority and checkBlocked read flags off a User, treating a null user as not an admin
 * and not blocked.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.stub.BindSnsActivity;

/**
 * The social-account checks before publishing or submitting.
 */
public class VenderLoader {
	/** Request code of the binding screen; its result is 2 (bound) or 3 (refused). */
	public static final int REQUEST_BIND = 0x5b1;

	public interface CheckCallback2 {
		void onBinded(Object tag);
	}

	/**
	 * Bound vendors go straight to onBinded; otherwise the binding screen is started for a result
	 * to the activity. nav (the navigation kind) does not change the binding screen.
	 */
	public static void check(ZhiyueModel model, Activity activity, CheckCallback2 callback, Object tag, boolean nav) {
		User vendors = model.getVendors();
		if (vendors != null && vendors.hasBinded()) {
			callback.onBinded(tag);
		} else {
			// In this branch the callback is never called and tag is dropped. The result arrives
			// in the activity's onActivityResult under REQUEST_BIND, where MainFrameActivity
			// handles it.
			activity.startActivityForResult(new Intent(activity, BindSnsActivity.class), REQUEST_BIND);
		}
	}

	public static boolean hasAdminAuthority(User user) {
		return user != null && user.isAdmin();
	}

	/** True when the user may post; a blocked user gets a notice and false. */
	public static boolean checkBlocked(User user, Activity activity) {
		if (user != null && user.isBlocked()) {
			Toast.makeText(activity, "您已被禁止发言", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
