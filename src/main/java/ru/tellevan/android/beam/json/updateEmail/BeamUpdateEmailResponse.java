/*
 * Result of an update-email call: the sent e-mail address on success, or null data with the error
 * otherwise.
 */
package ru.tellevan.android.beam.json.updateEmail;

import ru.tellevan.android.beam.json.BeamJSONErrorResponse;
import ru.tellevan.android.beam.json.BeamJSONResponse;

public class BeamUpdateEmailResponse extends BeamJSONResponse<String> {
	
	public BeamUpdateEmailResponse(final String data, final BeamJSONErrorResponse error) {
		super(data, error);
	}
}
