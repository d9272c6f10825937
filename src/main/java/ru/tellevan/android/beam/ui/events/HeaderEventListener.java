/*
 * Listener receiving HeaderEventData from a HeaderEventDispatcher once EventUtils connects them.
 */
package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.EventListener;

public interface HeaderEventListener extends EventListener<HeaderEventData> {

}
