package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.Event;

/**
 * Класс BalanceRequestEvent, представляющий собой null-сообщение из разряда "парни, дайте баланс"
 **/
public class BalanceRequestEvent extends Event<Void> {
    /**
     * Void admits only null, so the payload is always null.
     */
    public BalanceRequestEvent(Void data) {
        super(data);
    }
}
