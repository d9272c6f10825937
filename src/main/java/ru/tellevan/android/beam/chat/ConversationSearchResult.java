/*
 * Fixed outcome of Conversation.search: the match offsets in the display name and in one message
 * text, plus that text and a date. Offsets are -1 when that part did not match. The constructor is
 * package-private, so only code in this package creates it.
 */
package ru.tellevan.android.beam.chat;

public class ConversationSearchResult {
	
	private final int nameSelectionStart;
	private final int nameSelectionEnd;
	private final int stringSelectionStart;
	private final int stringSelectionEnd;
	private final String string;
	private final long date;
	
	ConversationSearchResult(int nameSelectionStart, int nameSelectionEnd, int stringSelectionStart, int stringSelectionEnd, String string, long date) {
		this.nameSelectionStart = nameSelectionStart;
		this.nameSelectionEnd = nameSelectionEnd;
		this.stringSelectionStart = stringSelectionStart;
		this.stringSelectionEnd = stringSelectionEnd;
		this.string = string;
		this.date = date;
	}

	public int getNameSelectionStart() {
		return nameSelectionStart;
	}

	public int getNameSelectionEnd() {
		return nameSelectionEnd;
	}

	public int getStringSelectionStart() {
		return stringSelectionStart;
	}

	public int getStringSelectionEnd() {
		return stringSelectionEnd;
	}

	public String getString() {
		return string;
	}

	public long getDate() {
		return date;
	}
	
	public boolean hasMessageResult() {
		// string may hold the last message only as a fallback, so the offsets are checked as well
		// as its length.
		return (string.length() > 0) && (stringSelectionStart >= 0) && (stringSelectionEnd > 0);
	}
	
	public boolean hasNameResult() {
		return (nameSelectionStart >= 0) && (nameSelectionEnd > 0);
	}
}
