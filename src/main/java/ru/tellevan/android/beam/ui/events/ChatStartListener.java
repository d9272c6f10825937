package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.SwitchableEventListener;

/**
 * Класс, получающий информацию о начале чата
 *
 * @see EventDispatcher
 */
public class ChatStartListener extends SwitchableEventListener<ChatStartData> {
}
