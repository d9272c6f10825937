package ru.tellevan.android.beam.json;

import org.json.JSONObject;

/**
 * One check of a server reply, run by JSONParserValidator before the reply is parsed.
 */
public interface JSONValidatorCheck {

	/**
	 * Returns the error found in the reply, or null when the reply passes. The reply may be null
	 * when no answer was received.
	 */
	JSONParserError getError(JSONObject json);
}
