package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.SimpleEventDispatcher;

/**
 * Реализация EventDispatcher'а для класса получения номера телефона по sip
 *
 * @see EventDispatcher
 * @see SimpleEventDispatcher
 */
public class BeamNumberRequestDispatcher extends SimpleEventDispatcher<String> {
}
