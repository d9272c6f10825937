package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.EventListener;

/**
 * Интерфейс, класс, желающий получать информацию о пришедшем балансе должен его реализовать
 *
 * @see EventDispatcher
 */
public interface BalanceDataListener extends EventListener<BalanceData> {
}
