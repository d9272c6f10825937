/*
 * Sends call request events and offers a shortcut for starting an outgoing call.
 */
package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.SimpleEventDispatcher;

/**
 * Реализация EventDispatcher'а для класса исходящих звонков
 *
 * @see EventDispatcher
 */
public class CallRequestDispatcher extends SimpleEventDispatcher<CallRequestData> {

    /**
     * Builds an OUTGOING_CALL request that shows and dials the same number, never
     * OUTGOING_MOBILE_CALL, and hands it to dispatchEvent.
     */
    public void makeCall(String number)
    {
        CallRequestData data = new CallRequestData(number, number, CallRequestData.OUTGOING_CALL);
        Event<CallRequestData> event = new Event<>(data);
        dispatchEvent(event);
    }
}
