/*
 * Dispatcher carrying Long events, paired with MissedCallsRequestListener in EventUtils.connect.
 */
package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.SimpleEventDispatcher;

public class MissedCallsRequestDispatcher extends SimpleEventDispatcher<Long> {

}
