package ru.tellevan.android.beam.ui;

/**
 * Класс для утилит, которые удобно использовать с объектами, реализующими
 * {@link Presenceable}.
 */
public class PresenceableUtil {
	/**
	 * Returns 3 for every element, and the argument is not read.
	 */
	public static int getImageViewLevel(Presenceable element) {
		return 3;
	}
}
