package ru.tellevan.android.beam.json;

/**
 * The address of the JSON-RPC server.
 */
public class MTTJSON {

	/**
	 * Returns the given server URL, or BeamJSON.BEAM_JSON_URL when none is given.
	 */
	public static String getJsonURL(String url) {
		return url == null || url.length() == 0 ? BeamJSON.BEAM_JSON_URL : url;
	}
}
