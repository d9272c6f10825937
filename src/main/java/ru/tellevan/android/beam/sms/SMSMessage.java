package ru.tellevan.android.beam.sms;

import ru.tellevan.android.beam.core.MTTPhoneMessage;
import ru.tellevan.android.beam.core.MTTPhoneMessageItem;
import ru.tellevan.android.beam.core.MTTUri;
import ru.tellevan.android.beam.core.MessageStatus;

/**
 * One row of the device SMS store.
 */
public class SMSMessage {
	private final int id;
	private final boolean read;
	private final boolean incoming;
	private final String text;
	private final String opponent;
	private final long date;

	/**
	 * incoming is true for inbox rows (type 1), which SMSManager passes as its "send" flag.
	 */
	public SMSMessage(int id, boolean read, boolean incoming, String text, String opponent, long date) {
		this.id = id;
		this.read = read;
		this.incoming = incoming;
		this.text = text;
		this.opponent = opponent;
		this.date = date;
	}

	public boolean isRead() {
		return read;
	}

	public String getText() {
		return text;
	}

	public String getOpponent() {
		return opponent;
	}

	public long getDate() {
		return date;
	}

	/**
	 * The message as the chat shows it, under the opponent's tel uri: incoming ones are Readed or
	 * Received, the stored outgoing ones Sent.
	 */
	public MTTPhoneMessage getPhoneMessageItem() {
		MessageStatus status;
		if (incoming) {
			status = read ? MessageStatus.Readed : MessageStatus.Received;
		} else {
			status = MessageStatus.Sent;
		}
		return new MTTPhoneMessageItem(MTTUri.uriFromTelephone(opponent), id, incoming ? 1 : 0, status, date, text);
	}
}
