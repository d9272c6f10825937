/*
 * Carries either the NumberType parsed from a getANumber reply or the server's error, passing both
 * to BeamJSONResponse.
 */
package ru.tellevan.android.beam.json.getNumberA;

import ru.tellevan.android.beam.json.BeamJSONErrorResponse;
import ru.tellevan.android.beam.json.BeamJSONResponse;
import ru.tellevan.android.beam.json.NumberType;

public class GetNumberAResponse extends BeamJSONResponse<NumberType> {
	public GetNumberAResponse(final NumberType aNumber, final BeamJSONErrorResponse errorResponse) {
		super(aNumber, errorResponse);
	}
}
