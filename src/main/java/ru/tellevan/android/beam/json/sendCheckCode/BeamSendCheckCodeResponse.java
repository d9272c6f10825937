/*
 * Result of sendCheckCode: BeamSendCheckCodeRequestTask sets data to 1 on success, or leaves data
 * null and keeps the error otherwise.
 */
package ru.tellevan.android.beam.json.sendCheckCode;

import ru.tellevan.android.beam.json.BeamJSONErrorResponse;
import ru.tellevan.android.beam.json.BeamJSONResponse;

public class BeamSendCheckCodeResponse extends BeamJSONResponse<Integer> {

	public BeamSendCheckCodeResponse(Integer data, BeamJSONErrorResponse error) {
		super(data, error);
	}
	
}
