package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.EventListener;

/**
 * Интерфейс для класса, желающего получать информацию о том, что пользователь нажал кнопку "Назад"
 *
 * @see EventDispatcher
 **/
public interface BackButtonListener extends EventListener<Object> {
}
