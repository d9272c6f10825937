package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.SimpleEventDispatcher;
import ru.tellevan.android.beam.json.getAccountBalance.GetAccountBalanceData;

/**
 * Реализация EventDispatcher'а для запросов баланса
 *
 * @see SimpleEventDispatcher
 * @see EventDispatcher
 */
public class BalanceRequestDispatcher extends SimpleEventDispatcher<GetAccountBalanceData> {
}
