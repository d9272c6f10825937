package ru.tellevan.android.beam.ui;

import ru.tellevan.android.beam.core.OnlineStatus;

/**
 * Интерфейс, реализуемый классами, которые имеют отношение к онлайн-статусам.
 * 
 * Единственный метод возвращает онлайн-статус контакта, представленного данным
 * элементом.
 */
public interface Presenceable {
	/**
	 * PresenceableUtil.getImageViewLevel accepts implementations of this interface.
	 */
	public OnlineStatus getOnlineStatus();
}
