package ru.tellevan.android.beam.core;

/**
 * One call of the core. The GSM states are not the core's: they carry the device's own phone
 * states through the same listeners.
 */
public interface MTTPhoneCall {

	enum State {
		IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, Connected, StreamsRunning,
		Error, CallEnd, GSMIdle, GSMOffhook, GSMRinging;

		public boolean isGSMState() {
			return this == GSMIdle || this == GSMOffhook || this == GSMRinging;
		}
	}

	/**
	 * Quality ranges from 0 (none) to 5 (no loss); it is 0 until the streams run.
	 */
	float getAverageQuality();
	float getCurrentQuality();
	MTTPhoneCallLog getCallLog();
	MTTPhoneCallParams getCurrentParamsCopy();
	CallDirection getDirection();
	MTTPhoneAddress getRemoteAddress();
	/**
	 * The audio codec's mime type and clock rate, or null until the streams run.
	 */
	String[] getStreamDescription();
}
