package ru.tellevan.android.beam.core;

import android.content.Context;

import java.util.Comparator;

/**
 * A chat (type 15) or SMS (type 16) message. Dir 1 is incoming, 0 outgoing; time is in
 * milliseconds.
 */
public interface MTTPhoneMessage {

	/**
	 * Sorts the newest message last, as Conversation reads its last message from the list's end.
	 */
	Comparator<MTTPhoneMessage> lastOnTop = new Comparator<MTTPhoneMessage>() {
		@Override
		public int compare(MTTPhoneMessage lhs, MTTPhoneMessage rhs) {
			return Long.compare(lhs.getTime(), rhs.getTime());
		}
	};

	/**
	 * Sorts the newest message first, as stores return them; the chat walks such a list from its
	 * end, so the newest message comes out at the bottom.
	 */
	Comparator<MTTPhoneMessage> lastOnBottom = new Comparator<MTTPhoneMessage>() {
		@Override
		public int compare(MTTPhoneMessage lhs, MTTPhoneMessage rhs) {
			return Long.compare(rhs.getTime(), lhs.getTime());
		}
	};

	String getUri();
	int getId();
	int getDir();
	int getType();
	MessageStatus getStatus();
	void setStatus(MessageStatus status);
	long getTime();
	String getMessage();
	boolean isIncoming();
	/**
	 * Outgoing messages count as read.
	 */
	boolean isReaded();
	/**
	 * Marks the message read here and where it is stored: the core for chat, the device's SMS
	 * store for SMS.
	 */
	void setReaded(Context context);
	/**
	 * Takes the id and status of the given newer copy of this message.
	 */
	void update(MTTPhoneMessage message);
}
