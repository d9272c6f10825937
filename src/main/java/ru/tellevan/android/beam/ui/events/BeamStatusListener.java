package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.EventListener;

/**
 * Интерфейс для класса, желающего получать информацию об изменении статуса пользователя
 **/
public interface BeamStatusListener extends EventListener<BeamStatusData> {
}
