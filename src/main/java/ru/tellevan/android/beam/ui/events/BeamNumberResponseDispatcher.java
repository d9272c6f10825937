package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.SimpleEventDispatcher;

/**
 * Класс для рассылки ответов с номером телефона и sip
 *
 * @see SimpleEventDispatcher
 * @see EventDispatcher
 */
public class BeamNumberResponseDispatcher extends SimpleEventDispatcher<BeamNumberResponse>
{
}
