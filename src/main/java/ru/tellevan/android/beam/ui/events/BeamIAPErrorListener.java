package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.EventListener;

/**
 * Интерфейс для класса, желающего получать информацию об ошибках при переводе денег
 *
 * @see EventDispatcher
 */
public interface BeamIAPErrorListener extends EventListener<BeamIAPErrorData> {
}
