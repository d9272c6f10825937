package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.EventListener;

/**
 * Интерфейс для класса, желающего получать запросы номера телефона по sip
 *
 * @see EventDispatcher
 */
public interface BeamNumberRequestListener extends EventListener<String> {
}
