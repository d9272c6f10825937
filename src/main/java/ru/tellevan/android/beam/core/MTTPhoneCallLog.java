package ru.tellevan.android.beam.core;

/**
 * A finished call as the core keeps it. Start date and duration are in seconds.
 */
public interface MTTPhoneCallLog extends Comparable<MTTPhoneCallLog> {

	enum CallStatus {
		Sucess(0), Aborted(1), Missed(2), Declined(3);

		private final int mValue;

		private CallStatus(int value) {
			mValue = value;
		}

		public int toInt() {
			return mValue;
		}

		/**
		 * An unknown code gives Aborted.
		 */
		public static CallStatus fromInt(int value) {
			for (CallStatus status : values()) {
				if (status.mValue == value) {
					return status;
				}
			}
			return Aborted;
		}
	}

	CallDirection getDirection();
	String getDtmf();
	int getDuration();
	MTTPhoneAddress getFrom();
	int getId();
	long getStartDate();
	CallStatus getStatus();
	MTTPhoneAddress getTo();
}
