package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.SimpleEventDispatcher;

/**
 * Реализация EventDispatcher'а для класса оповещения о переводе денег
 *
 * @see EventDispatcher
 * @see SimpleEventDispatcher
 */
public class BeamPurchaseDispatcher extends SimpleEventDispatcher<BeamPurchaseData> {
}
