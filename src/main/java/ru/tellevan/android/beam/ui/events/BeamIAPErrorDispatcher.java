package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.SimpleEventDispatcher;

/**
 * Реализация EventDispatcher'а для класса оповещения об ошибках _при_переводе_денег
 *
 * @see EventDispatcher
 * @see SimpleEventDispatcher
 */
public class BeamIAPErrorDispatcher extends SimpleEventDispatcher<BeamIAPErrorData> {
}
