package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.EventDispatcher;
import ru.tellevan.android.beam.event.SimpleEventDispatcher;

/**
 * Реализация EventDispatcher'а для класса BalanceData
 * Класс для события баланса
 *
 * @see SimpleEventDispatcher
 * @see EventDispatcher
 */public class BalanceDataEventDispatcher extends SimpleEventDispatcher<BalanceData> implements EventDispatcher<BalanceData> {
}
