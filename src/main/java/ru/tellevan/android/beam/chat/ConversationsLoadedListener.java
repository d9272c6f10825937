package ru.tellevan.android.beam.chat;

import java.util.List;

/**
 * Callback that receives a list of Conversation objects from its caller.
 */
public interface ConversationsLoadedListener {
	public void onConversationsLoaded(final List<Conversation> conversations);
}
