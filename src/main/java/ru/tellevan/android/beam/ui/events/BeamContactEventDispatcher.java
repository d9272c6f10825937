/*
 * Sends ContactEventData events through the delivery inherited from SimpleEventDispatcher and adds
 * no behaviour of its own.
 */
package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.EventDispatcher;
import ru.tellevan.android.beam.event.SimpleEventDispatcher;

public class BeamContactEventDispatcher extends SimpleEventDispatcher<ContactEventData>  implements EventDispatcher<ContactEventData> {
}
