package ru.tellevan.android.beam.json;

/**
 * The user's own number that calls are made from: the mobile (DEF) number or the SIP number. The
 * type id is the number's index in BeamPreferenceManager.getUserNumbers; the type string is what
 * the server sends and receives.
 */
public enum NumberType {
	DEF(0, "DEF"),
	SIP(1, "SIP");

	private final int typeId;
	private final String typeString;

	private NumberType(int typeId, String typeString) {
		this.typeId = typeId;
		this.typeString = typeString;
	}

	public int getTypeId() {
		return typeId;
	}

	public String getTypeString() {
		return typeString;
	}

	/**
	 * Returns null for a string that names no type, e.g. "".
	 */
	public static NumberType getNumberType(String typeString) {
		for (NumberType type : values()) {
			if (type.typeString.equalsIgnoreCase(typeString)) {
				return type;
			}
		}
		return null;
	}
}
