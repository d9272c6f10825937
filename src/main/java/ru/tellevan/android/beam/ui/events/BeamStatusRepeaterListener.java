package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.EventListener;

/**
 * Интерфейс для класса, желающего получать информацию о том, что пользователь изменил свой статус
 **/
public interface BeamStatusRepeaterListener extends EventListener<BeamStatusData> {
}
