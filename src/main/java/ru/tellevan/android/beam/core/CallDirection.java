package ru.tellevan.android.beam.core;

/**
 * Which side started a call.
 */
public enum CallDirection {
	Incoming, Outgoing
}
