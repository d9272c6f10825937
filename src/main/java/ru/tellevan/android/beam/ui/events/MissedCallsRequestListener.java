/*
 * Listener for the Long events sent by MissedCallsRequestDispatcher, matched in
 * EventUtils.connect.
 */
package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.EventListener;

public interface MissedCallsRequestListener extends EventListener<Long> {

}
