package ru.tellevan.android.beam.core;

/**
 * Keeps the listeners that hear chat and SMS messages.
 */
public interface MTTPhoneMessageDispatcher {
	void addMTTPhoneMessageListener(MTTPhoneMessageListener listener);
	void removeMTTPhoneMessageListener(MTTPhoneMessageListener listener);
}
