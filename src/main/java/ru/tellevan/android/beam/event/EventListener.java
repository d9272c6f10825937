package ru.tellevan.android.beam.event;

/**
 * Интерфейс слушателя событий отдельно взятого типа 
 * 
 */
public interface EventListener<A> {
	/**
	 * Called once for each event that a dispatcher sends.
	 */
	public void onEventReceived(Event<A> event);
}
