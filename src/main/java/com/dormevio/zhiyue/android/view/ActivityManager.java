/*
 * One shared instance, registered as lifecycle callbacks, adds each activity when it is created
 * and drops it when it is destroyed. exit() finishes every tracked activity not already finishing
 * and then empties the list. All three hold the instance lock while touching the list.
 */
package com.dormevio.zhiyue.android.view;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** Keeps the app's open activities so that exit() can finish them all. */
public class ActivityManager implements Application.ActivityLifecycleCallbacks {

	private static final ActivityManager INSTANCE = new ActivityManager();

	private final List<Activity> activities = new ArrayList<Activity>();

	public static ActivityManager getInstance() {
		return INSTANCE;
	}

	public synchronized void exit() {
		// Iterates a copy so the list may change while activities are being finished.
		for (Activity a : new ArrayList<Activity>(activities)) {
			if (!a.isFinishing()) {
				a.finish();
			}
		}
		// Cleared at once. Later onActivityDestroyed calls then find nothing, and remove on a
		// missing item just returns false.
		activities.clear();
	}

	@Override
	public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		activities.add(activity);
	}

	@Override
	public synchronized void onActivityDestroyed(Activity activity) {
		activities.remove(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
}
