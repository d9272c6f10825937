/*
 * Result of registerCustomer: BeamRegistrationRequestTask fills data with the submitted code on
 * success, otherwise it sets the error.
 */
package ru.tellevan.android.beam.json.registerCustomer;

import ru.tellevan.android.beam.json.BeamJSONErrorResponse;
import ru.tellevan.android.beam.json.BeamJSONResponse;

public class BeamRegistrationResponse extends BeamJSONResponse<String> {

	public BeamRegistrationResponse(String data, BeamJSONErrorResponse error) {
		super(data, error);
	}
	
}
