/*
 * Callback whose alert method receives a SelectionChangedEvent.
 */
package ru.tellevan.android.beam;

public interface SelectionChangedListener {
	public void alert(SelectionChangedEvent event);
}
