/*
 * Dispatcher that sends HeaderEventData to HeaderEventListener instances wired by EventUtils.
 */
package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.SimpleEventDispatcher;

public class HeaderEventDispatcher extends SimpleEventDispatcher<HeaderEventData> {

}
