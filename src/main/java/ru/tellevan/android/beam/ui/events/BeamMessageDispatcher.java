package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.core.MTTPhoneMessage;
import ru.tellevan.android.beam.event.SimpleEventDispatcher;

/**
 * Реализация {@link EventDispatcher} для класса {@link MTTPhoneMessage}.
 *
 * @see SimpleEventDispatcher
 * @see EventDispatcher
 */
public class BeamMessageDispatcher extends SimpleEventDispatcher<MTTPhoneMessage>
{
}
