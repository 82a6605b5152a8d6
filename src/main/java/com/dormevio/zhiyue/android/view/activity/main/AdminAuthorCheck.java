/*
 * Reports whether the model's user has admin rights: vendors must exist and be bound, then
 * VenderLoader must grant admin authority to that user.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

public class AdminAuthorCheck {
	public static boolean isValid(ZhiyueModel model) {
		if (model.getVendors() == null || !model.getVendors().hasBinded())
			return false;

		if (!VenderLoader.hasAdminAuthority(model.getUser()))
			return false;
		return true;
	}
}
