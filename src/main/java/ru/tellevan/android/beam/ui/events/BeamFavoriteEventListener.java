/*
 * Listener type for the Boolean events that BeamFavoriteEventDispatcher sends.
 */
package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.EventListener;

public interface BeamFavoriteEventListener extends EventListener<Boolean>{
}
