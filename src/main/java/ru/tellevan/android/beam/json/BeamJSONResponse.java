/*
 * Fixes Either's second type to BeamJSONErrorResponse, leaving the first type, A, open.
 */
package ru.tellevan.android.beam.json;

import ru.tellevan.android.beam.Either;

public class BeamJSONResponse<A> extends Either<A, BeamJSONErrorResponse> {

	public BeamJSONResponse(A c, BeamJSONErrorResponse error) {
		super(c, error);
	}

}
