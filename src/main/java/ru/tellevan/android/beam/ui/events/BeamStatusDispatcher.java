package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.SimpleEventDispatcher;

/**
 * Реализация EventDispatcher'а для класса, оповещающегося о проиходящих изменениях статусов
 *
 * @see EventDispatcher
 * @see SimpleEventDispatcher
 */
public class BeamStatusDispatcher extends SimpleEventDispatcher<BeamStatusData> {
}
