/*
 * Listener for the Boolean events sent by ExitEventDispatcher, matched in EventUtils.connect.
 */
package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.EventListener;

public interface ExitEventListener extends EventListener<Boolean> {

}
