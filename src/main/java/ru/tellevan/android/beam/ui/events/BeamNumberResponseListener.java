package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.EventListener;

/**
 * Интерфейс для класса, желающего получать ответы с номером телефона и sip
 */
public interface BeamNumberResponseListener extends EventListener<BeamNumberResponse> {
}
