/*
 * Contract for a component that can report, set or toggle whether it is shown.
 */
package ru.tellevan.android.beam.ui;

public interface VisibilitySwitchable {
	
	public boolean isVisible();
	
	public void setVisible(boolean visible);
	
	public void switchVisibility();

}
