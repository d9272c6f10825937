/*
 * Listener type for the ContactEventData events that BeamContactEventDispatcher sends.
 */
package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.EventListener;

public interface BeamContactEventListener extends EventListener<ContactEventData>{
}
