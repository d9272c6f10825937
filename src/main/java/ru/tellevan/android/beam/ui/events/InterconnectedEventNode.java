/*
 * Event node that wires its own dispatchers to its own listeners after every addition, so members
 * added later still reach each other.
 */
package ru.tellevan.android.beam.ui.events;

import java.util.List;

import ru.tellevan.android.beam.event.EventDispatcher;
import ru.tellevan.android.beam.event.EventListener;
import ru.tellevan.android.beam.event.SimpleEventNode;

public class InterconnectedEventNode extends SimpleEventNode {
	@Override
	public void addEventListener(EventListener<?> eventListener) {
		super.addEventListener(eventListener);
		interconnect();
	}
	
	@Override
	public void addEventDispatcher(EventDispatcher<?> eventDispatcher) {
		super.addEventDispatcher(eventDispatcher);
		interconnect();
	}
	
	@Override
	public void addEventListeners(List<EventListener<?>> events) {
		super.addEventListeners(events);
		interconnect();
	}
	
	@Override
	public void addEventDispatchers(List<EventDispatcher<?>> events) {
		super.addEventDispatchers(events);
		interconnect();
	}
	
	/**
	 * Reruns connectSets over all current dispatchers and listeners, so pairs connected earlier go
	 * through connect again on each addition.
	 */
	private void interconnect() {
		EventUtils.connectSets(getEventDispatchers(), getEventListeners());
	}
}
