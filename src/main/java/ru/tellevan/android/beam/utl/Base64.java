package ru.tellevan.android.beam.utl;

/**
 * Base64 in the standard alphabet, with padding and without line breaks.
 */
public class Base64 {

	public static String encode(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
