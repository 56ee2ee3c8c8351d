/*
 * Records the application object in onCreate and tracks the most recently resumed activity through
 * lifecycle callbacks. Both are exposed as statics for code that has no context at hand.
 */
package com.renmeren.kaoba.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps the application for the singletons and the resumed activity for dialogs.
 */
public class KBApplication extends Application implements Application.ActivityLifecycleCallbacks {

	private static KBApplication instance;

	private static Activity currentActivity;

	public static KBApplication getInstance() {
		return instance;
	}

	/**
	 * The resumed activity, or null when none is.
	 */
	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Reset here so that a value left by an earlier application object in the same process is
		// not kept.
		currentActivity = null;
		registerActivityLifecycleCallbacks(this);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		currentActivity = activity;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Only the recorded activity is cleared, so a pause that arrives after another activity's
		// resume leaves the newer activity in place.
		if (currentActivity == activity) {
			currentActivity = null;
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

	@Override
	public void onActivityStarted(Activity activity) {}

	@Override
	public void onActivityStopped(Activity activity) {}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

	@Override
	public void onActivityDestroyed(Activity activity) {}
}
