package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.EventListener;
import ru.tellevan.android.beam.json.getAccountBalance.GetAccountBalanceData;

/**
 * Интерфейс для класса, желающего получать информацию о том, что кто-то хочет запросить баланс
 *
 * @see EventDispatcher
 */
public interface BalanceRequestListener extends EventListener<GetAccountBalanceData> {}
