/*
 * Callback whose alert method receives a TelephoneChangedEvent.
 */
package ru.tellevan.android.beam;

public interface TelephoneChangedListener {
	public void alert(TelephoneChangedEvent event);
}
