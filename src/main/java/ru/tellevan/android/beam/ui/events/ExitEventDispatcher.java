/*
 * Dispatcher carrying Boolean events, paired with ExitEventListener in EventUtils.connect.
 */
package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.SimpleEventDispatcher;

public class ExitEventDispatcher extends SimpleEventDispatcher<Boolean> {

}
