/*
 * Dispatcher of HistoryEventData, paired with HistoryEventListener in EventUtils.connect; it also
 * declares EventDispatcher directly.
 */
package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.EventDispatcher;
import ru.tellevan.android.beam.event.SimpleEventDispatcher;

public class HistoryEventDispatcher extends SimpleEventDispatcher<HistoryEventData>
		implements EventDispatcher<HistoryEventData> {

}
