/*
 * Receives each value PropertyAnimator computes, on its animation thread or on the caller's
 * thread.
 */
package ru.tellevan.android.beam.ui;

public interface PropertyAnimatorCallback {
	public void onNewPropertyValue(float newValue);
}
