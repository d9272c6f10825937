/*
 * Result of an update-number call: holds the NumberType that was sent on success, or null data
 * with the error otherwise.
 */
package ru.tellevan.android.beam.json.updateANumber;

import ru.tellevan.android.beam.json.BeamJSONErrorResponse;
import ru.tellevan.android.beam.json.BeamJSONResponse;
import ru.tellevan.android.beam.json.NumberType;

public class BeamUpdateANumberResponse extends BeamJSONResponse<NumberType> {
	
	public BeamUpdateANumberResponse(final NumberType data, final BeamJSONErrorResponse error) {
		super(data, error);
	}
}
