package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.SimpleEventDispatcher;

/**
 * Реализация EventDispatcher'а для класса ApplicationState.
 *
 * @see SimpleEventDispatcher
 * @see EventDispatcher
 */
public class ApplicationStateDispatcher extends SimpleEventDispatcher<ApplicationState>
{
}
