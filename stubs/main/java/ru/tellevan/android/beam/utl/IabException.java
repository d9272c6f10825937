// Stand-in for Google Play in-app billing (IabException).
package ru.tellevan.android.beam.utl;

/**
 * Stand-in for Google Play in-app billing (see IabHelper): a billing operation that could not be
 * made.
 */
public class IabException extends Exception {
	private static final long serialVersionUID = 1L;

	public IabException(String message) {
		super(message);
	}
}
