package ru.tellevan.android.beam.event;

/**
 * Обработчик, который может переключаться между режимом работы 
 *
 */
public class SwitchableEventListener<A> implements EventListener<A>{
	
	/**
	 * Holds only the latest event received while off; each new one overwrites the previous.
	 */
	private Event<A> storedEvent;
	private final Object lock = new Object();
	private boolean on = false;
	
	@Override
	public void onEventReceived(Event<A> event) {
		// The flag is read under the lock that switchOn holds while it replays, so an event is
		// either processed or stored before the replay, never stored after it.
		synchronized(lock){
			if (on){
				processEvent(event);
			} else {
				storedEvent = event;
			}
		}
	}
	
	/**
	 * Обработать событие
	 */
	public void processEvent(Event<A> event){}
	
	
	
	/**
	 * Включить обработчик
	 */
	public void switchOn(){
		synchronized(lock){
			on = true;
			// Replays the stored event once when switched on, then clears it so it is not
			// processed twice.
			if (storedEvent != null){
				processEvent(storedEvent);
				storedEvent = null;
			}
		}
	}
	
	/**
	 * Выключить обработчик
	 */
	public void switchOff(){
		synchronized(lock){
			on = false;
		}
	}
}
