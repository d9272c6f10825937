/*
 * Sends one text to several recipients: SIP URIs get a chat message through a chat room that the
 * core creates for each recipient, and telephone URIs get an SMS. It keeps no history, so
 * getChatMessages always returns a new empty list.
 */
package ru.tellevan.android.beam.chat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.tellevan.android.beam.MTTPhoneManager;
import ru.tellevan.android.beam.core.MTTPhoneChatRoom;
import ru.tellevan.android.beam.core.MTTPhoneCore;
import ru.tellevan.android.beam.core.MTTPhoneMessage;
import ru.tellevan.android.beam.core.MTTUri;
import ru.tellevan.android.beam.core.Maybe;
import ru.tellevan.android.beam.sms.SMSManager;

public class MassChatRoom implements MTTPhoneChatRoom {


	private List<String> friendUris;
	private Context context;
	
	

	public MassChatRoom(List<String> friendUris, Context context) {
		super();
		this.friendUris = friendUris;
		this.context = context;
	}

	public void setFriendUris(List<String> friendUris) {
		this.friendUris = friendUris;
	}


	@Override
	public void sendMessage(String localUri, String message) {
        final Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
        // Without a core nothing is sent, including SMS.
        if (mcMaybe.hasValue()) {
            for (String friendUri : friendUris) {
                // A URI that is neither SIP nor telephone is skipped.
                if (MTTUri.uriIsSip(friendUri)) {
                    // A new chat room is created for every SIP recipient on each call.
                    final MTTPhoneChatRoom chatRoom = mcMaybe.getValue().createChatRoom(friendUri, this.context);
                    chatRoom.sendMessage(friendUri, message);
                }
                if (MTTUri.uriIsTelephone(friendUri)) {// Отправляем смс; результат отправки здесь неизвестен
                    // The SMS goes to the login part of the URI, not to the full URI.
                    final String dialerUri = MTTUri.getLogin(friendUri);
                    SMSManager.sendSms(this.context, dialerUri, message);
                }
            }
        }
    }

    @Override
    public List<MTTPhoneMessage> getChatMessages(final Context context, String friendUri, int limit, int offset) {
        return new ArrayList<MTTPhoneMessage>();
    }

}
