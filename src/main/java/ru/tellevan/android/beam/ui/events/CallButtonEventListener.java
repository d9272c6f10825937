package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.EventListener;

/**
 * Интерфейс для класса, желающего получать информацию о нажатии на кнопки исходящего звонка
 *
 * @see EventDispatcher
 */
public interface CallButtonEventListener extends EventListener<CallButtonEventData> {
}
