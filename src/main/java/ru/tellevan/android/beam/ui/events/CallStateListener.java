package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.core.MTTPhoneCall;
import ru.tellevan.android.beam.event.EventListener;

/**
 * Интерфейс для класса, желающего получать информацию об изменении состояния вызова
 *
 * @see EventDispatcher
 */
public interface CallStateListener extends EventListener<MTTPhoneCall.State> {
}
