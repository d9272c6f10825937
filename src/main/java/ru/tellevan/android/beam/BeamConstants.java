/*
 * Fixed app values. The advertisement notification is on only in debug builds, and its period is
 * 604,800,000 ms.
 */
package ru.tellevan.android.beam;

public class BeamConstants {
	public static final String VENDOR = "MTT";
	public static final boolean ADVERTISMENT_NOTIFICATION_NEEDED = BuildConfig.DEBUG;
	/** 7 days */
	public static final long ADVERTISMENT_NOTIFICATION_PERIOD = 7 * 24 * 60 * 60 * 1000;
}
