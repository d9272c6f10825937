/*
 * Contract of the setting views: show, reset, read, persist and reload a value.
 */
package ru.tellevan.android.beam.fragments.settings;

public interface SettingView<A> {
	public void setDataToView(A data);
	public void setToDefault();
	public A getData();
	public void storeData();
	public void reloadData();
}
