/*
 * Callback for TwoButtonTab clicks, one method per button; each is called after the tab has
 * already switched its selection.
 */
package ru.tellevan.android.beam.fragments.contacts.adds;

import android.view.View;

public interface OnClickTwoTabListener {
	public void onLeftClick(View vew);
	public void onRightClick(View vew);
}
