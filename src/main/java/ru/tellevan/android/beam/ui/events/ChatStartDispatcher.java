package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.SimpleEventDispatcher;

/**
 * Реализация EventDispatcher'а для класса, оповещающегося о начале чата
 *
 * @see EventDispatcher
 * @see SimpleEventDispatcher
 */
public class ChatStartDispatcher extends SimpleEventDispatcher<ChatStartData> {
}
