package ru.tellevan.android.beam.event;

/**
 * Интерфейс для любого класса, который хочет уметь рассылать события
 *
 */
public interface EventDispatcher<A> {
	public void addEventListener(EventListener<A> listener);
	
	public void removeEventListener(EventListener<A> listener);
	
	/**
	 * Delivers the event to the listeners registered for the same type A.
	 */
	public void dispatchEvent(Event<A> event);
}
