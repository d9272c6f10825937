/*
 * Stores the extras of the latest intent and, after the activity resumes, turns them into at most
 * one event. That event either opens a chat with a message's author or shows the history fragment.
 * Both dispatchers sit on one event node, which other code reaches through getEventNode.
 */
package ru.tellevan.android.beam.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.ui.events.ChatStartData;
import ru.tellevan.android.beam.ui.events.ChatStartDispatcher;
import ru.tellevan.android.beam.ui.events.ShowBeamFragmentEventDispatcher;

public class BeamIntentManager implements EventNodeContainer {
    private ShowBeamFragmentEventDispatcher beamFragmentDispatcher;
    private ChatStartDispatcher chatStartDispatcher;
    private Bundle lastExtras;
    private EventNode eventNode;


    public BeamIntentManager() {
        beamFragmentDispatcher = new ShowBeamFragmentEventDispatcher();
        chatStartDispatcher = new ChatStartDispatcher();

        eventNode = new SimpleEventNode();
        eventNode.addEventDispatcher(beamFragmentDispatcher);
        eventNode.addEventDispatcher(chatStartDispatcher);
    }

    /**
     * Only the newest intent counts: extras not yet handled are replaced, and they are null when
     * the intent has none.
     */
    public void onNewIntent(Intent intent) {
        lastExtras = intent.getExtras();
    }

    public void afterResumeEvent(Context context) {
        // A missing event_type reads as -1 and falls through to the default case, so nothing is
        // dispatched.
        if (lastExtras != null) {
            int type = lastExtras.getInt("event_type", -1);
            switch (type) {
                // message notification: open the chat with its author
                case 99321:
                    String messageAuthor = lastExtras.getString("message_author");
                    // Fallback text, passed along with the author to build the chat start data.
                    String unknownNumber = context.getString(R.string.unknown_number);
                    ChatStartData data = ChatStartData.getChatStartDataWithPhone(
                            messageAuthor, unknownNumber, context);
                    chatStartDispatcher.dispatchEvent(new Event<ChatStartData>(data));
                    break;
                case 99322:
                    beamFragmentDispatcher.dispatchEvent(new Event<>(BeamFragmentReplacer.HISTORY_FRAGMENT_ID));
                    break;
                default:
                    break;
            }
            // Cleared whatever the type, so a later resume does not repeat the event.
            lastExtras = null;
        }
    }

    @Override
    public EventNode getEventNode() {
        return eventNode;
    }
}
