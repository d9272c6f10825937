package ru.tellevan.android.beam.core;

/**
 * Status of a chat or SMS message. toInt gives the code the core stores and the chat list maps
 * to a status icon.
 */
public enum MessageStatus {
	Received(0), Readed(2), Queued(4), Sent(6), Undelivered(8), Delivered(10), Unsent(12), Missed(14);

	private final int mValue;

	private MessageStatus(int value) {
		mValue = value;
	}

	public int toInt() {
		return mValue;
	}
}
