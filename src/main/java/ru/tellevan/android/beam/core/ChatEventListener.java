/*
 * Receives the chat events passed on by a ChatEventDispatcher it joined.
 */
package ru.tellevan.android.beam.core;

public interface ChatEventListener {
	void onChatEvent(ChatEvent event);
}
