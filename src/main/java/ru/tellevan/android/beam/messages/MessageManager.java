/*
 * Static helpers that count and delete messages across two stores: SIP messages held by the
 * MTTPhoneCore from MTTPhoneManager.getLc(), and SMS handled by SMSManager. URIs are routed with
 * MTTUri.uriIsSip and uriIsTelephone, and the SIP side is skipped whenever getLc() holds no value.
 */
package ru.tellevan.android.beam.messages;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.tellevan.android.beam.MTTContact;
import ru.tellevan.android.beam.MTTPhoneManager;
import ru.tellevan.android.beam.Tuple;
import ru.tellevan.android.beam.core.MTTPhoneCore;
import ru.tellevan.android.beam.core.MTTUri;
import ru.tellevan.android.beam.core.Maybe;
import ru.tellevan.android.beam.sms.SMSManager;

public class MessageManager {
	
	/**
	 * Adds the core's unread count, when a core is present, to the unread SMS count; with no core
	 * only SMS are counted.
	 */
	public static int getUnreadMessagesCount(Context context) {
		int count = 0;
		
		Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
		if(mcMaybe.hasValue()) {
			count += mcMaybe.getValue().getMessageNotreadedCount(null, null);
		}
		
		count += SMSManager.getUnreadSMSMessages(context);
		
		return count;
	}
	
	/**
	 * Messages for SIP URIs are cleared one login at a time on a fixed domain, while telephone
	 * URIs go to SMSManager in a single call; other URIs are ignored.
	 */
	public static void removeMessages(Context context, List<String> uris) {
		Tuple<List<String>, List<String>> separatedUris = separateUris(uris);
		List<String> sipUris = separatedUris.getA();
		List<String> telephoneUris = separatedUris.getB();
		
		if(sipUris.size() > 0) {
			Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
			if(mcMaybe.hasValue()) {
				for(String uri : sipUris) {
					String domain = "sip.example";
					String username = MTTContact.getLogin(uri);
					mcMaybe.getValue().clearMessages(username, domain);
				}
			}
		}
		
		if(telephoneUris.size() > 0) {
			SMSManager.deleteSMSforUris(context, telephoneUris);
		}
	}
	
	/**
	 * The whole id list is treated as one kind, chosen by the single uri: for SIP each id goes to
	 * deleteCallLog, for a telephone uri the list goes to deleteSMS, and any other uri deletes
	 * nothing.
	 */
	public static void removeMessages(
		final Context context,
		final String uri,
		final List<Integer> ids) {
		
		if(MTTUri.uriIsSip(uri)) {
			Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
			if(mcMaybe.hasValue()) {
				for(Integer id : ids) {
					mcMaybe.getValue().deleteCallLog(id);
				}
			}
		} else if(MTTUri.uriIsTelephone(uri)) {
			SMSManager.deleteSMS(context, ids);
		}
	}
	
	/**
	 * Same SIP path as the uri-based overload, without checking a uri.
	 */
	public static void removeSipMessages(
		final List<Integer> ids) {
		Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
		if(mcMaybe.hasValue()) {
			for(Integer id : ids) {
				mcMaybe.getValue().deleteCallLog(id);
			}
		}
	}
	
	public static void removeSMSMessages(final List<Integer> ids, Context context) {
		SMSManager.deleteSMS(context, ids);
	}
	
	// Splits the uris into SIP (first) and telephone (second) ones; others are dropped
	private static Tuple<List<String>, List<String>> separateUris(List<String> uris) {
		List<String> sip = new ArrayList<String>();
		List<String> tel = new ArrayList<String>();
		
		for(String uri : uris) {
			if(MTTUri.uriIsSip(uri)) {
				sip.add(uri);
			} else if(MTTUri.uriIsTelephone(uri)) {
				tel.add(uri);
			}
		}
		
		return new Tuple<List<String>, List<String>>(sip, tel);
	}
}
