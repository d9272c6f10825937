package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.EventDispatcher;
import ru.tellevan.android.beam.event.SimpleEventDispatcher;

/**
 * Реализация EventDispatcher'а для класса, оповещающегося о нажатии на кнопки исходящего звонка
 *
 * @see EventDispatcher
 * @see SimpleEventDispatcher
 */
public class CallButtonEventDispatcher extends SimpleEventDispatcher<CallButtonEventData>  implements EventDispatcher<CallButtonEventData> {
}
