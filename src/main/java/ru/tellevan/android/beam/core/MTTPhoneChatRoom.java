/*
 * Declares a chat room contract: sending text to a peer and reading stored messages one page at a
 * time.
 */
package ru.tellevan.android.beam.core;

import android.content.Context;

import java.util.List;

public interface MTTPhoneChatRoom {
	
	public void sendMessage(String sip, String message);
	
	public List<MTTPhoneMessage> getChatMessages(Context context, String friendUri, int limit, int offset);
}
