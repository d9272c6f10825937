package ru.tellevan.android.beam.core;

/**
 * Presence of a peer as the core reports it.
 */
public enum OnlineStatus {
	Offline(0), Online(1), Pending(2);

	public final int mValue;

	private OnlineStatus(int value) {
		mValue = value;
	}

	/**
	 * An unknown code gives Offline.
	 */
	public static OnlineStatus fromInt(int value) {
		for (OnlineStatus status : values()) {
			if (status.mValue == value) {
				return status;
			}
		}
		return Offline;
	}
}
