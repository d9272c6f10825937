package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.Event;

/**
 * Класс, в который приходит баланс и ошибки сервиса баланса
 *
 *
 **/
public class BalanceDataEvent extends Event<BalanceData> {
    /**
     * Wraps balance data for delivery to BalanceDataListener.
     */
    public BalanceDataEvent(BalanceData balanceData) {
        super(balanceData);
    }
}
