package ru.tellevan.android.beam.core;

/**
 * One chat event: its type, the peer's URI, whether it came in, and the message text.
 */
public class ChatEvent {
	private final int type;
	private final String from;
	private final boolean incoming;
	private final String text;

	public ChatEvent(int type, String from, boolean incoming, String text) {
		this.type = type;
		this.from = from;
		this.incoming = incoming;
		this.text = text;
	}
}
