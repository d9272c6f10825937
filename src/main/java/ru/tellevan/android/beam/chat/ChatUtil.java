/*
 * Static helpers that read chat data from the MTTPhoneCore returned by MTTPhoneManager.getLc():
 * message lists between two URIs, and address lists taken from friends or history. When the core
 * is absent, the message helpers return an empty list, not null.
 */
package ru.tellevan.android.beam.chat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.tellevan.android.beam.MTTPhoneManager;
import ru.tellevan.android.beam.core.MTTPhoneCore;
import ru.tellevan.android.beam.core.MTTPhoneFriend;
import ru.tellevan.android.beam.core.MTTPhoneMessage;
import ru.tellevan.android.beam.core.Maybe;

public class ChatUtil {

	/***
	 * Возвращает список MTTPhoneMessage между текущим пользователем и собеседником
	 * 
	 */
	public static List<MTTPhoneMessage> getAllChatMessages(final String userUri, final String friendUri, final Context mContext) {
		List<MTTPhoneMessage> mttPhoneMessages = new ArrayList<MTTPhoneMessage>();
		// Both URIs are wrapped in angle brackets, so "sip:a@h" becomes "<sip:a@h>", the form that
		// is passed to getListMessageOffset.
		final String currentUserUri = "<" + userUri + ">";
		final String dialerUri = "<" + friendUri+ ">";

		// Messages from mttphone (MTTPhone)
		final Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
		if (mcMaybe.hasValue()) {
			// A limit of 1000000 with offset 0 asks the core for up to that many messages in one
			// call.
			mttPhoneMessages = mcMaybe.getValue().getListMessageOffset(currentUserUri, dialerUri, 1000000, 0);
		}

		return mttPhoneMessages;
	}
	
	/***
	 * Возвращает список MTTPhoneMessage между текущим пользователем и собеседником
	 * 
	 */
	public static List<MTTPhoneMessage> getChatMessages(final String userUri, final String friendUri, int limit, int offset, final Context mContext) {
		List<MTTPhoneMessage> mttPhoneMessages = new ArrayList<MTTPhoneMessage>();
		final String currentUserUri = "<" + userUri + ">";
		final String dialerUri = "<" + friendUri + ">";

		// Messages from mttphone (MTTPhone)
		final Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
		if (mcMaybe.hasValue()) {
			// limit and offset go straight to the core for paging, with the same bracket wrapping
			// as in getAllChatMessages.
			mttPhoneMessages = mcMaybe.getValue().getListMessageOffset(currentUserUri, dialerUri, limit, offset);
		}

		return mttPhoneMessages;
	}	

    /***************************
     * Get SIP Uris for list of mmtphone friends
     *
     ***************************/
    public static List<String> getMTTPhoneFriendUris(final MTTPhoneCore lc) {
        List<String> dStrings = new ArrayList<String>();
        if (lc != null) {
            final List<MTTPhoneFriend> friends = lc.getFriends();
            for (MTTPhoneFriend friend : friends) {
                // Adds one entry per friend, holding only the address URI; a null core gives an
                // empty list.
                dStrings.add(friend.getAddress().asStringUriOnly());
            }
        }
        return dStrings;
    }

    /**
     * Возвращает список адресов, не являющихся друзьями
     */
    static public List<String> getNotYetFriendsUris(final MTTPhoneCore mainInterface) {
        // Unlike getMTTPhoneFriendUris, this method needs a non-null mainInterface; a null array
        // from getHistoryAddresses yields an empty list.
        final String[] temp = mainInterface.getHistoryAddresses(1);
        final List<String> result = new ArrayList<String>();
        if (temp != null) {
            for (String st : temp) {
                result.add(st);
            }
        }
        return result;
    }
}
