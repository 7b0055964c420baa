/*
 * Keeps one process-wide flag that turns true when a MainActivity resumes and false when it
 * pauses. Events of other activities and the other lifecycle callbacks leave it alone. The field
 * is volatile, so a reader on another thread sees the latest write from the main thread.
 */
package com.prirorel.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registered by GameApp.onCreate; tracks whether MainActivity is resumed.
 */
public class BLActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
	// Read from the messaging service's thread.
	private static volatile boolean mMainActivityInForeground = false;

	/**
	 * False before any MainActivity resumed, and false again once it paused, including while
	 * another activity of the app covers it.
	 */
	public static boolean MainActivityInForeground() {
		return mMainActivityInForeground;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		if(activity instanceof MainActivity) {
			mMainActivityInForeground = true;
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if(activity instanceof MainActivity) {
			mMainActivityInForeground = false;
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
