package ru.tellevan.android.beam.core;

import android.content.Context;

import ru.tellevan.android.beam.MTTPhoneManager;
import ru.tellevan.android.beam.sms.SMSManager;

/**
 * A message held in memory. Its type follows its URI: a tel: URI is an SMS, any other a chat
 * message.
 */
public class MTTPhoneMessageItem implements MTTPhoneMessage {
	private final String uri;
	private int id;
	private final int dir;
	private MessageStatus status;
	private final long time;
	private final String text;

	public MTTPhoneMessageItem(String uri, int id, int dir, MessageStatus status, long time, String text) {
		this.uri = uri;
		this.id = id;
		this.dir = dir;
		this.status = status;
		this.time = time;
		this.text = text;
	}

	/**
	 * Reads an incoming chat message in the core's form "id:7;time:1500;message:text;", time in
	 * seconds. The text runs to the end, less a final ';'. A missing id gives -1, a missing time
	 * now.
	 */
	public static MTTPhoneMessage newMTTPhoneMessageFromString(String from, String message) {
		int id = -1;
		long time = System.currentTimeMillis();
		String text = message;
		int start = message.indexOf("message:");
		if (start >= 0) {
			for (String field : message.substring(0, start).split(";")) {
				if (field.startsWith("id:")) {
					id = Integer.parseInt(field.substring(3));
				} else if (field.startsWith("time:")) {
					time = Long.parseLong(field.substring(5)) * 1000;
				}
			}
			text = message.substring(start + 8, message.endsWith(";") ? message.length() - 1 : message.length());
		}
		return new MTTPhoneMessageItem(from, id, 1, MessageStatus.Received, time, text);
	}

	@Override
	public String getUri() {
		return uri;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public int getDir() {
		return dir;
	}

	@Override
	public int getType() {
		return MTTUri.uriIsTelephone(uri) ? 16 : 15;
	}

	@Override
	public MessageStatus getStatus() {
		return status;
	}

	@Override
	public void setStatus(MessageStatus status) {
		this.status = status;
	}

	@Override
	public long getTime() {
		return time;
	}

	@Override
	public String getMessage() {
		return text;
	}

	@Override
	public boolean isIncoming() {
		return dir == 1;
	}

	@Override
	public boolean isReaded() {
		return !isIncoming() || status == MessageStatus.Readed;
	}

	/**
	 * Without a stored id (-1), or for chat without a core, only this copy changes.
	 */
	@Override
	public void setReaded(Context context) {
		status = MessageStatus.Readed;
		Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
		if (id != -1) {
			if (getType() == 16) {
				SMSManager.markSMSRead(context, id);
			} else if (mcMaybe.hasValue()) {
				mcMaybe.getValue().setMessageStatus(id, status);
			}
		}
	}

	@Override
	public void update(MTTPhoneMessage message) {
		id = message.getId();
		status = message.getStatus();
	}
}
