/*
 * Contract for objects whose selected flag can be read, set or toggled.
 */
package ru.tellevan.android.beam;

public interface Selectable {
	public boolean isSelected();
	public void setSelected(boolean isSelected);
	public void changeSelection();
}
