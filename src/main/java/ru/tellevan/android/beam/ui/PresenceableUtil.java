package ru.tellevan.android.beam.ui;

import ru.tellevan.android.beam.core.OnlineStatus;

/**
 * Класс для утилит, которые удобно использовать с объектами, реализующими
 * {@link Presenceable}.
 */
public class PresenceableUtil {
	/**
	 * 3 for an element online, 1 otherwise.
	 */
	public static int getImageViewLevel(Presenceable element) {
		return element.getOnlineStatus() == OnlineStatus.Online ? 3 : 1;
	}
}
