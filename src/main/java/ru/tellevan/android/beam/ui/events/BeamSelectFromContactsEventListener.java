/*
 * Listener type for the SelectFromContacts events that BeamSelectFromContactsEventDispatcher
 * sends.
 */
package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.EventListener;

public interface BeamSelectFromContactsEventListener extends EventListener<SelectFromContacts>{
}
