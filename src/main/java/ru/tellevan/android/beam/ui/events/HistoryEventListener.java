package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.EventListener;

/**
 * Listener for HistoryEventData sent by a HistoryEventDispatcher, matched in EventUtils.connect.
 */
public interface HistoryEventListener extends EventListener<HistoryEventData> {

}
