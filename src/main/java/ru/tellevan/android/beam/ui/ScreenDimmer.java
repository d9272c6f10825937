/*
 * ProximityScreenManager checks isDimmed, then calls dimScreen on the UI thread.
 */
package ru.tellevan.android.beam.ui;

public interface ScreenDimmer {
     void dimScreen(boolean dim);
     boolean isDimmed();
}
