/*
 * Listener receiving HeaderSetupEventData from a HeaderSetupEventDispatcher once EventUtils
 * connects them.
 */
package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.EventListener;

public interface HeaderSetupEventListener extends EventListener<HeaderSetupEventData> {

}
