package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.SimpleEventDispatcher;

/**
 * Класс для рассылки изменения статусов
 *
 * @see SimpleEventDispatcher
 * @see EventDispatcher
 */
public class BeamStatusRepeater extends SimpleEventDispatcher<BeamStatusData> {
}
