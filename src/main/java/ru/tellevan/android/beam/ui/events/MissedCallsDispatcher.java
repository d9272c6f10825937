/*
 * Dispatcher carrying Integer events, paired with MissedCallsListener in EventUtils.connect.
 */
package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.SimpleEventDispatcher;

public class MissedCallsDispatcher extends SimpleEventDispatcher<Integer> {
}
