package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.core.MTTPhoneMessage;
import ru.tellevan.android.beam.event.EventListener;

/**
 * Интерфейс для класса, желающего получать информацию о поступающих сообщениях
 *
 * @see EventDispatcher
 */
public interface BeamMessageListener extends EventListener<MTTPhoneMessage> {

}
