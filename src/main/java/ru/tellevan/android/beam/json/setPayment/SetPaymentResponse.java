/*
 * Carries a setPayment reply: a success flag paired with the SKU, or null data with the server
 * error.
 */
package ru.tellevan.android.beam.json.setPayment;

import ru.tellevan.android.beam.Tuple;
import ru.tellevan.android.beam.json.BeamJSONErrorResponse;
import ru.tellevan.android.beam.json.BeamJSONResponse;

public class SetPaymentResponse extends BeamJSONResponse<Tuple<Boolean, String>> {
	
	public SetPaymentResponse(Tuple<Boolean, String> data, BeamJSONErrorResponse error) {
		super(data, error);
	}
}
