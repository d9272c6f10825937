/*
 * Exposes the event node that an implementing object owns.
 */
package ru.tellevan.android.beam.event;

public interface EventNodeContainer {
	
	public EventNode getEventNode();
	
}
