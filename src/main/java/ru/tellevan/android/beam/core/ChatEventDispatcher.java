package ru.tellevan.android.beam.core;

/**
 * Keeps the listeners that hear chat events.
 */
public interface ChatEventDispatcher {
	void addChatEventListener(ChatEventListener listener);
	void removeChatEventListener(ChatEventListener listener);
}
