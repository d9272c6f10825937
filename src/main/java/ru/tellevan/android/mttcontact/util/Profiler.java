package ru.tellevan.android.mttcontact.util;

import android.util.Log;

/**
 * Logs the wall-clock time in milliseconds since it was made.
 */
public class Profiler {
	private final String name;
	private final long startTime;

	public Profiler(String name) {
		this.name = name;
		startTime = System.currentTimeMillis();
	}

	public void printTimePassed() {
		Log.d("CRI", "time passed for " + name + ":" + (System.currentTimeMillis() - startTime));
	}
}
