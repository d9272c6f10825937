package ru.tellevan.android.mttcontact.util;

public class StringMatcher {

	/**
	 * True when the value begins with the keyword. Case counts, so callers lower-case both.
	 */
	public static boolean match(String value, String keyword) {
		return value.startsWith(keyword);
	}
}
