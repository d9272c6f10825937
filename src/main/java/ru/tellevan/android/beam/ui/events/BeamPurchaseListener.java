package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.event.EventListener;

/**
 * Интерфейс для класса, желающего получать информацию напрямую о переводе денег
 *
 * @see EventDispatcher
 */
public interface BeamPurchaseListener extends EventListener<BeamPurchaseData> {
}
