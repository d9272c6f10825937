package ru.tellevan.android.beam;

import java.util.EventObject;

/**
 * Tells that the selection of the source text view moved to selStart..selEnd.
 */
public class SelectionChangedEvent extends EventObject {

	private static final long serialVersionUID = 5093218731263310412L;

	final int selStart;
	final int selEnd;

	public SelectionChangedEvent(Object source, int selStart, int selEnd) {
		super(source);
		this.selStart = selStart;
		this.selEnd = selEnd;
	}

}
