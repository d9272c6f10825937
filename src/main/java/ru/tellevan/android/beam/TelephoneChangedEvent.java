/*
 * Event that carries only its source; TelephoneChangedListener.alert receives it.
 */
package ru.tellevan.android.beam;

import java.util.EventObject;

public class TelephoneChangedEvent extends EventObject {

	private static final long serialVersionUID = -44162436564455665L;

	public TelephoneChangedEvent(Object source) {
		super(source);
	}

}
