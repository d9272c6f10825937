// Stand-in for Google Analytics v3 (EasyTracker): records each hit to the log under the tag GAv3.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Google Analytics v3's EasyTracker, which can't be had here: instead of sending, it
 * records each hit, and each start and stop of an activity, in the log under the tag "GAv3".
 */
public class EasyTracker {
	private static final String TAG = "GAv3";
	private static EasyTracker instance;

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		Log.i(TAG, "activity start: " + activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		Log.i(TAG, "activity stop: " + activity.getClass().getName());
	}

	public void send(Map<String, String> hit) {
		Log.i(TAG, "hit: " + hit);
	}
}
