package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.EventListener;

/**
 * Интерфейс для класса, желающего получать информацию о начале исходящих вызовов
 *
 * @see EventDispatcher
 */
public interface CallRequestListener extends EventListener<CallRequestData> {
}
