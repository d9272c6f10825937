/*
 * Listener for the Integer events sent by MissedCallsDispatcher, matched in EventUtils.connect.
 */
package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.EventListener;

public interface MissedCallsListener extends EventListener<Integer> {
}
