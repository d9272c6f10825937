package ru.tellevan.android.beam.json;

import org.json.JSONException;
import org.json.JSONObject;

import ru.tellevan.android.beam.Either;

/**
 * Either an error code or an error description.
 *
 * BASIC_CHECK validates a JSONObject:
 * 1. a NULL object gives a NO_RESPONSE error
 * 2. an object with neither a "result" nor an "error" object gives a NO_RESULT_OR_ERROR_FIELD error
 * 3. otherwise it returns null
 */
public class BeamJSONError extends Either<Integer, String> {
	private static final String RESULT = "result";
	private static final String ERROR = "error";
	public static final int NO_RESPONSE = 0;
	public static final int NO_RESULT_OR_ERROR_FIELD = 1;
	public static final int EMPTY_CONFIRMATION_CODE_JSONOBJECT = 2;
	public static final int ACCOUNT_RESPONSE_MISSING_FIELDS = 3;

	public BeamJSONError(Integer errCode, String raw) {
		super(errCode, raw);
	}

	public static final JSONValidatorCheck BASIC_CHECK = new JSONValidatorCheck() {
		@Override
		public JSONParserError getError(JSONObject json) {
			JSONParserError error = null;
			boolean parologic = false;
			boolean result = false;
			boolean err = false;
			if(json == null) {
				error = new JSONParserError(BeamJSONError.NO_RESPONSE);
			} else {
				try {
					if(json.has(RESULT)) {
						json.getJSONObject(RESULT);
						result = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					if(json.has(ERROR)) {
						json.getJSONObject(ERROR);
						err = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				parologic = !result && !err;
				if(parologic) {
					error = new JSONParserError(BeamJSONError.NO_RESULT_OR_ERROR_FIELD);
				}
			}

			return error;
		}
	};
}
