/*
 * Carries what is needed to open a chat: a display name, one or more target uris, an optional
 * search string, a message to resend and a mode. Two factories build the common cases: an empty
 * new-dialogue request and a normal dialogue addressed to a phone number.
 */
package ru.tellevan.android.beam.ui.events;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.tellevan.android.beam.contacts.BeamNumberManager;
import ru.tellevan.android.beam.core.MTTUri;

/**
 * Данные для начала чата
 *
 *
 **/
public class ChatStartData {
    /**
     * Mode values are not checked by either constructor.
     */
    public static final int NORMAL_DIALOGUE_MODE = 1;
    public static final int NEW_DIALOGUE_MODE = 2;
    public static final int SEARCH_MODE = 3;

    private final String displayName;
    private final List<String> uris;
    private final String searchString;
    private final String messageToResend;
    private final int mode;

    /**
     * Wraps the single uri in a new list, so getUris holds one element even when uri is null or
     * empty.
     */
    public ChatStartData(String displayName, String uri, String searchString, String messageToResend, int mode) {
        this.displayName = displayName;
        this.uris = new ArrayList<String>();
        uris.add(uri);
        this.searchString = searchString;
        this.messageToResend = messageToResend;
        this.mode = mode;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getUris.
     */
    public ChatStartData(String displayName, List<String> uris, String searchString, String messageToResend, int mode) {
        this.displayName = displayName;
        this.uris = uris;
        this.searchString = searchString;
        this.messageToResend = messageToResend;
        this.mode = mode;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * New dialogue with no name, search or message and one empty uri, so getUris has size 1, not
     * 0.
     */
    public static ChatStartData getNewChatData() {
        return new ChatStartData(null, "", null, null, NEW_DIALOGUE_MODE);
    }

    /**
     * Looks up a display name for the phone through BeamNumberManager, passing unknownNumber
     * along, and turns the phone into a sip uri with MTTUri before building a normal dialogue.
     */
    public static ChatStartData getChatStartDataWithPhone(String phone, String unknownNumber, Context context) {
        String displayName = BeamNumberManager.getBeamDisplayName(context, phone, unknownNumber);
        String uri = MTTUri.getSIPUri(phone);

        return new ChatStartData(displayName, uri, null, null, NORMAL_DIALOGUE_MODE);
    }
    public List<String> getUris() {
        return uris;
    }

    public String getSearchString() {
        return searchString;
    }

    public String getMessageToResend() {
        return messageToResend;
    }

    public int getMode() {
        return mode;
    }
}
