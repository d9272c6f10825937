/*
 * Loads one partner's messages for the current user, whose SIP URI is read from preferences once,
 * at construction. Telephone partners are read through SMSManager and SIP partners through the
 * core's getListMessageOffset; getMessages(ChatOpponentData) combines both sources and sorts the
 * result. The static getTotalMessages works without an instance.
 */
package ru.tellevan.android.beam.chat;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.tellevan.android.beam.MTTPhoneManager;
import ru.tellevan.android.beam.PhonePreferenceManager;
import ru.tellevan.android.beam.core.MTTPhoneCore;
import ru.tellevan.android.beam.core.MTTPhoneMessage;
import ru.tellevan.android.beam.core.MTTUri;
import ru.tellevan.android.beam.core.Maybe;
import ru.tellevan.android.beam.sms.SMSManager;

public class MessageLoader {

	private Context context;
	private final String currentUserUri;

	public MessageLoader(final Context context) {
		this.context = context;
		currentUserUri = PhonePreferenceManager.getCurrentUserSipUri(context);
	}

	public List<MTTPhoneMessage> getMessages(final String uri) {
		List<MTTPhoneMessage> messages = new ArrayList<MTTPhoneMessage>();

		// A telephone URI is read from SMS; a SIP URI replaces that list with chat history; any
		// other URI gives an empty list.
		if (MTTUri.uriIsTelephone(uri)) {
			messages = SMSManager.getAllMTTPhoneMessages(MTTUri.uriFromTelephone(uri), context);
		}

		if (MTTUri.uriIsSip(uri)) {
			messages = getChatMessages(uri, currentUserUri, 1000000, 0);
		}

		return messages;
	}
	
	public List<MTTPhoneMessage> getMessages(final ChatOpponentData data) {
		List<MTTPhoneMessage> messages = new ArrayList<MTTPhoneMessage>();

		final String phoneUri = data.getPhoneUrl();
		// SMS messages and, for Beam partners, SIP chat messages go into one list that is sorted
		// with lastOnBottom; with no phone URL the list starts empty.
		if (phoneUri != null) {
			// This path takes the login of the phone URL, while getMessages(String) converts it
			// with uriFromTelephone.
			messages = SMSManager.getAllMTTPhoneMessages(MTTUri.getLogin(phoneUri), context);
		}

		if (data.isBeam()) {
			final String sipUri = data.getSipUrl();			
			messages.addAll(getChatMessages(sipUri, currentUserUri, 1000000, 0));
		}

		Collections.sort(messages, MTTPhoneMessage.lastOnBottom);
		
		return messages;
	}	
	
	private List<MTTPhoneMessage> getChatMessages(final String friendUri, final String currentUserUri, final int limit, final int offset) {
		List<MTTPhoneMessage> result = new ArrayList<MTTPhoneMessage>();
		// "sip:" is added to the stored user URI before bracketing, while friendUri is only
		// wrapped, so friendUri must already carry its scheme.
		final String currentUserSipUri = "<sip:" + currentUserUri + ">";
		final String friendUriTriangles = "<" + friendUri + ">";
		
		// Messages from mttphone (MTTPhone)
		final Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
		if (mcMaybe.hasValue()) {
			result = mcMaybe.getValue().getListMessageOffset(currentUserSipUri, friendUriTriangles, limit, offset);
		}

		return result;
	}
	
	public MTTPhoneMessage getLastMessage(final String uri) {
		List<MTTPhoneMessage> messages = new ArrayList<MTTPhoneMessage>();
		
		if (MTTUri.uriIsTelephone(uri)) {
			messages = SMSManager.getMTTphoneMessages(context,
					MTTUri.uriFromTelephone(uri), 1, 0);
		}

		if (MTTUri.uriIsSip(uri)) {
			messages = getChatMessages(uri, currentUserUri, 1, 0);
		}

		// At most one message is requested; the result is null when none came back or the URI was
		// neither telephone nor SIP.
		return messages.size() > 0 ? messages.get(0) : null;
	}	
	
	
    /***
     * Get History Count between two uris
     * @param friendSIPuri
     * @param userSIPuri
     * @return
     */
    public static int getTotalMessages(final String friendSIPuri, final String userSIPuri) {
        // Both URIs are bracketed as given, with no "sip:" added, unlike in getChatMessages. The
        // result is the sum of two history counts, or 0 when there is no core.
        final String currentUserUri = "<" + userSIPuri + ">";
        final String dialerUri = "<" + friendSIPuri + ">";
        int total = 0;
        final Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
        if (mcMaybe.hasValue()) {
            final int inHists = mcMaybe.getValue().getHistoryCount(1, 2, currentUserUri, dialerUri);
            final int outHists = mcMaybe.getValue().getHistoryCount(1, 0, currentUserUri, dialerUri);
            total += inHists;
            total += outHists;
        }
        return total;
    }
}
