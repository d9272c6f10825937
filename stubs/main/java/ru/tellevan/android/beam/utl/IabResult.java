// Stand-in for Google Play in-app billing (IabResult).
package ru.tellevan.android.beam.utl;

/**
 * Stand-in for Google Play in-app billing (see IabHelper): the outcome of a billing operation, a
 * response code (0 is success) and a message.
 */
public class IabResult {
	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
