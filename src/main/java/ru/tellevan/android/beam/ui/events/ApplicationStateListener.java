package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.EventListener;

/**
 * Интерфейс для класса, желающего получать информацию о стутусах соединения с сервисом
 *
 * @see EventDispatcher
 */
public interface ApplicationStateListener extends EventListener<ApplicationState> {

}
