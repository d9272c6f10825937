package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.core.MTTPhoneCall;
import ru.tellevan.android.beam.event.EventDispatcher;
import ru.tellevan.android.beam.event.SimpleEventDispatcher;

/**
 * Реализация {@link EventDispatcher} для класса {@link ru.tellevan.android.beam.core.MTTPhoneCall.State}
 *
 * @see SimpleEventDispatcher
 * @see EventDispatcher
 */
public class CallStateDispatcher extends SimpleEventDispatcher<MTTPhoneCall.State> implements EventDispatcher<MTTPhoneCall.State>
{
}
