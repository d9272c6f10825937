/*
 * Dispatcher that sends HeaderSetupEventData to HeaderSetupEventListener instances wired by
 * EventUtils.
 */
package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.SimpleEventDispatcher;

public class HeaderSetupEventDispatcher extends SimpleEventDispatcher<HeaderSetupEventData> {

}
