// Stand-in for Google Analytics v3 (MapBuilder): builds the event hits BeamAnalytics sends.
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3's MapBuilder: builds the fields of one hit, named as the
 * measurement protocol names them.
 */
public class MapBuilder {
	private final Map<String, String> fields = new LinkedHashMap<String, String>();

	/**
	 * A null value leaves the event without a value.
	 */
	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder();
		builder.fields.put("&t", "event");
		builder.fields.put("&ec", category);
		builder.fields.put("&ea", action);
		builder.fields.put("&el", label);
		if (value != null) {
			builder.fields.put("&ev", value.toString());
		}
		return builder;
	}

	public Map<String, String> build() {
		return new LinkedHashMap<String, String>(fields);
	}
}
