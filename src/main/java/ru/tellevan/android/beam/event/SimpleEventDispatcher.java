/*
 * Keeps a lazily created list of distinct listeners and delivers each dispatched event to them in
 * the order they registered. A shared lock is held while adding, removing and iterating.
 */
package ru.tellevan.android.beam.event;

import java.util.ArrayList;
import java.util.List;

public class SimpleEventDispatcher<A> implements EventDispatcher<A> {

	private List<EventListener<A>> eventListeners;

	private Object listenersLock = new Object();

	@Override
	public void addEventListener(EventListener<A> listener) {

		if (eventListeners == null) {
			synchronized (listenersLock) {
				eventListeners = new ArrayList<EventListener<A>>();
			}
		}

		if (!eventListeners.contains(listener)) {
			synchronized (listenersLock) {
				eventListeners.add(listener);
			}
		}
	}

	@Override
	public void removeEventListener(EventListener<A> listener) {

		if (eventListeners != null && eventListeners.contains(listener)) {
			synchronized (listenersLock) {
				eventListeners.remove(listener);
			}
		}
	}

	@Override
	public void dispatchEvent(Event<A> event) {
		// With no listeners registered, dispatch does nothing, so an event sent before anyone
		// registers is lost.
		if (eventListeners != null && eventListeners.size() > 0) {
			synchronized (listenersLock) {
				for(EventListener<A> listener : eventListeners) {
					listener.onEventReceived(event);
				}
			}
		}
	}
	
	/**
	 * Reports zero until the first listener is added.
	 */
	public int getListenersCount(){
		return eventListeners == null ? 0 : eventListeners.size();
	}

}
