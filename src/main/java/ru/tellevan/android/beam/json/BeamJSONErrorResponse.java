package ru.tellevan.android.beam.json;

import org.json.JSONObject;

/**
 * The "error" object of a JSON-RPC reply: the server's error code and message.
 */
public class BeamJSONErrorResponse {
	private static final String ERROR = "error";

	private final int code;
	private final String message;

	public BeamJSONErrorResponse(int code, String message) {
		this.code = code;
		this.message = message;
	}

	/**
	 * Returns null when the reply carries no error object.
	 */
	public static BeamJSONErrorResponse getErrorResponse(JSONObject json) {
		JSONObject error = json.optJSONObject(ERROR);
		if (error == null) {
			return null;
		}
		return new BeamJSONErrorResponse(error.optInt("code"), error.optString("message"));
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
