/*
 * Static helpers for the chat screen's message list. The list holds messages and date headers side
 * by side as EitherSelectable items, with a message in A and a Calendar in B.
 * mttMessagesToNDChatMessages builds such a list through getMessagesToAdd, which inserts a header
 * whenever the day changes. removeRedundantDates later prunes headers that have no message after
 * them. Other helpers update queued messages in an adapter in place, check and convert phone
 * numbers, resolve opponents against the stored Beam numbers, and color part of a TextView.
 */
package ru.tellevan.android.beam.fragments.messages;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import ru.tellevan.android.beam.Either;
import ru.tellevan.android.beam.EitherSelectable;
import ru.tellevan.android.beam.Filter;
import ru.tellevan.android.beam.ItemTransformer;
import ru.tellevan.android.beam.MTTContact;
import ru.tellevan.android.beam.NDAdvancedAdapter;
import ru.tellevan.android.beam.Operation;
import ru.tellevan.android.beam.TelephoneNumber;
import ru.tellevan.android.beam.chat.ChatOpponentData;
import ru.tellevan.android.beam.contacts.BeamNumber;
import ru.tellevan.android.beam.contacts.BeamNumberManager;
import ru.tellevan.android.beam.core.MTTPhoneMessage;
import ru.tellevan.android.beam.core.MTTUri;
import ru.tellevan.android.beam.core.MessageStatus;
import ru.tellevan.android.beam.core.OnlineStatus;
import ru.tellevan.android.beam.ui.Utils;

public class BeamChatUtils {
	/**
	 * Rebuilds the adapter's list so that a date header survives only if a message directly
	 * follows it. For [D1, D2, M1, D3] the result is [D2, M1]: D1 is followed by a header, and D3
	 * is last.
	 */
	public static void removeRedundantDates( NDAdvancedAdapter<EitherSelectable<MTTPhoneMessage, Calendar>> adapter ) {
		adapter.modifyList( new Operation<List<EitherSelectable<MTTPhoneMessage, Calendar>>, List<EitherSelectable<MTTPhoneMessage, Calendar>>>() {
			@Override
			public List<EitherSelectable<MTTPhoneMessage, Calendar>> calculate( List<EitherSelectable<MTTPhoneMessage, Calendar>> data ) {
				int							size   = data.size();
				List<EitherSelectable<MTTPhoneMessage, Calendar>>	result = new ArrayList<EitherSelectable<MTTPhoneMessage, Calendar>>();

				for ( int i=0; i<size ; ++i) {
					EitherSelectable<MTTPhoneMessage, Calendar> obj = data.get( i );
					// Every item except the last is judged by its successor. The last item is kept
					// only if it is a message, because a header at the end has nothing under it.
					if (i < (size-1)) {
						if (obj.isB()) {
							if ( ! data.get(i + 1).isB()) {
								result.add( obj );
							}
						}
						else {
							result.add(obj);
						}
					} else { //идем на последнем шаге
						if (obj.isA()) {
							result.add(obj);
						}
					}
				}
				return result;
			}
		});
	}

	/**
	 * Blank entries are skipped after trimming, so an empty list or a list of blanks counts as
	 * valid. The first non-number stops the scan.
	 */
	public static boolean phonesAreValid(List<String> numbers) {
		boolean result = true;
		for (String number : numbers) {
			number = number.trim();
			if (number.length() > 0 && ! TelephoneNumber.isNumber(number)) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * An opponent that is not on Beam can only be reached by SMS. An empty list gives false.
	 */
	public static boolean haveSMSNumbers(List<ChatOpponentData> opponentDatas) {
		boolean result = false;
		for (ChatOpponentData data : opponentDatas) {
			if (! data.isBeam()) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns the phone URL of the first non-Beam opponent, or null if every opponent is on Beam
	 * or the list is empty.
	 */
	public static String getFirstTelUri(List<ChatOpponentData> opponentDatas) {
		String telUri = null;
		for (ChatOpponentData data : opponentDatas) {
			if (! data.isBeam()) {
				telUri = data.getPhoneUrl();
				break;
			}
		}
		return telUri;
	}

	/**
	 * Compares the calendar fields year, month and day of month, each read in its own calendar's
	 * time zone, so the time of day is ignored.
	 */
	public static boolean sameDay(Calendar cal1, Calendar cal2) {
		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)  &&
				cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
				cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Returns the items to append for one new message: a header with the message's date and then
	 * the message, or the message alone. The header is left out only when the list's last item,
	 * whether a message or a header, falls on the same day.
	 */
	public static List<EitherSelectable<MTTPhoneMessage, Calendar>> getMessagesToAdd(List<EitherSelectable<MTTPhoneMessage, Calendar>> current, final MTTPhoneMessage message) {
		List<EitherSelectable<MTTPhoneMessage, Calendar>> toAdd = new ArrayList<EitherSelectable<MTTPhoneMessage, Calendar>>();
		int size = current.size();
		if (size > 0) {
			Either<MTTPhoneMessage, Calendar> last = current.get(size - 1);
			Calendar lastDate;
			// A header carries its date directly, while a message's date has to be derived from
			// its timestamp.
			if (last.isA()) lastDate = Utils.calendarFromTime( last.getA().getTime() );
			else            lastDate = last.getB();
			if (size == 0 || ! sameDay( lastDate, Utils.calendarFromTime( message.getTime() ) )) {
				toAdd.add( new EitherSelectable<MTTPhoneMessage, Calendar>( null, Utils.calendarFromTime( message.getTime() ) ) );
			}
		}
		else {
			toAdd.add(new EitherSelectable<MTTPhoneMessage, Calendar>(null, Utils.calendarFromTime(message.getTime())));
		}
		toAdd.add( new EitherSelectable<MTTPhoneMessage, Calendar>(message, null) );
		return toAdd;
	}

	/**
	 * Walks the input from its last element to its first, so the output runs in reverse input
	 * order. Passing the growing result to getMessagesToAdd places headers where the day changes.
	 * Input [m3 Jan 2, m2 Jan 1, m1 Jan 1] gives [Jan 1, m1, m2, Jan 2, m3].
	 */
	public static ArrayList<EitherSelectable<MTTPhoneMessage, Calendar>> mttMessagesToNDChatMessages(List<MTTPhoneMessage> messages) {
		int size = messages.size();

		ArrayList<EitherSelectable<MTTPhoneMessage, Calendar>> result = new ArrayList<EitherSelectable<MTTPhoneMessage, Calendar>>();
		for (int i = size -1; i >= 0 ; --i) {
			MTTPhoneMessage message = messages.get( i );
			List<EitherSelectable<MTTPhoneMessage, Calendar>> toAdd = getMessagesToAdd(result, message);
			result.addAll( toAdd );
		}
		return result;
	}

	/**
	 * Produces one URI per phone, in input order.
	 */
	public static List<String> getUrisFromPhones(List<String> phones) {
		List<String> toUris = new ArrayList<String>();
		for (String obj : phones) {
			toUris.add( MTTUri.uriFromTelephone(obj) );
		}
		return toUris;
	}

	/**
	 * Joins display names with ", ", skipping blank entries. Each number gets a "+" prefix for the
	 * contact lookup, and the raw number stands in when no name is found. For ["7900", " ",
	 * "7911"] with only the first number known, the result is "Name, 7911".
	 */
	public static String getNamesString(String[] numbers, Context cont) {
		String namesString = "";
		for (String num : numbers) {
			if (num.trim().length() > 0) {
				String name = MTTContact.getDisplayName("+" + num, cont);
				if (namesString.length() > 0) {
					if (name != null)	namesString += ", " + name;
					else 				namesString += ", " + num;
				} else {
					if (name != null)	namesString = name;
					else 				namesString = num;
				}
			}
		}
		return namesString;
	}

	/**
	 * Locates the list entry for a message that was still queued and merges the new state into it,
	 * matching on identical text.
	 */
	public static void updateMessage( final MTTPhoneMessage newMessage, NDAdvancedAdapter<EitherSelectable<MTTPhoneMessage, Calendar>> adapter ) {
		Filter<EitherSelectable<MTTPhoneMessage, Calendar>> updateFilter = new Filter<EitherSelectable<MTTPhoneMessage, Calendar>>() {
			@Override
			public boolean isOk( EitherSelectable<MTTPhoneMessage, Calendar> item ) {
				boolean isOk = false;
				// Date headers and null messages never match, so the transformer below can call
				// getA() without a null check.
				if (item != null && ! item.isB() && item.getA() != null && newMessage != null) {
					MessageStatus status  = item.getA().getStatus();
					String          message = item.getA().getMessage();

					if (status != null && message != null) {
						isOk = status == MessageStatus.Queued;
						if (isOk) {
							isOk = message.equals(newMessage.getMessage());
						}
					} else isOk = false;
				}
				return isOk;
			}
		};

		ItemTransformer<EitherSelectable<MTTPhoneMessage, Calendar>> updateOperation = new ItemTransformer<EitherSelectable<MTTPhoneMessage, Calendar>>() {
			@Override
			public void modifyItem( List<EitherSelectable<MTTPhoneMessage, Calendar>> list, EitherSelectable<MTTPhoneMessage, Calendar> item ) {
				item.getA().update( newMessage );
			}
		};

		adapter.modifyItems( updateFilter, updateOperation );
	}

	/**
	 * Works like updateMessage but matches only outgoing messages, and accepts status Sent as well
	 * as Queued.
	 */
	public static void updateSMSMessage( final MTTPhoneMessage newMessage, NDAdvancedAdapter<EitherSelectable<MTTPhoneMessage, Calendar>> adapter ) {
		Filter<EitherSelectable<MTTPhoneMessage, Calendar>> updateFilter = new Filter<EitherSelectable<MTTPhoneMessage, Calendar>>() {
			@Override
			public boolean isOk( EitherSelectable<MTTPhoneMessage, Calendar> item ) {
				boolean isOk = false;
				if (item != null && ! item.isB() && item.getA() != null && newMessage != null) {
					MessageStatus     status        = item.getA().getStatus();
					String            message = item.getA().getMessage();
					boolean           isIncoming    = item.getA().isIncoming();

					if (! isIncoming && status != null && message != null) {
						isOk = status == MessageStatus.Queued || status == MessageStatus.Sent;
						if (isOk) {
							isOk = message.equals(newMessage.getMessage());
						}
					} else isOk = false;
				}
				return isOk;
			}
		};

		ItemTransformer<EitherSelectable<MTTPhoneMessage, Calendar>> updateOperation = new ItemTransformer<EitherSelectable<MTTPhoneMessage, Calendar>>() {
			@Override
			public void modifyItem( List<EitherSelectable<MTTPhoneMessage, Calendar>> list, EitherSelectable<MTTPhoneMessage, Calendar> item ) {
				item.getA().update( newMessage );
			}
		};

		adapter.modifyItems( updateFilter, updateOperation );
	}

	public static void setAndHighlightText(TextView editText, String string, int color, int hlFrom, int hlTo) {
		// BufferType.SPANNABLE makes getText return a Spannable, which the cast on the next line
		// relies on.
		editText.setText( string, TextView.BufferType.SPANNABLE );
		Spannable spans = (Spannable) editText.getText();
		setTextColorSpan( spans, color, hlFrom, hlTo );
	}

	/**
	 * Colors the characters from "from" up to, but not including, "to". With from 2 and to 5,
	 * characters 2, 3 and 4 are colored. Negative or empty ranges are ignored. With
	 * EXCLUSIVE_EXCLUSIVE, text inserted at either edge stays uncolored.
	 */
	public static void setTextColorSpan( Spannable spans, int color, int from, int to ) {
		if (from >= 0 && to >= 0 && to > from) {
			ForegroundColorSpan span = new ForegroundColorSpan(color);
			spans.setSpan( span, from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		}
	}

	public static List<ChatOpponentData> getOpponentDatas(List<String> uris, Context context) {
		List<ChatOpponentData> datas = new ArrayList<ChatOpponentData>();
		// The stored numbers are read once and shared by every URI lookup.
		List<BeamNumber> beamNumbers = BeamNumberManager.getBeamNumbers( context );
		for (String uri : uris) {
			datas.add( getChatOpponentData(uri, beamNumbers) );
		}
		return datas;
	}

	/**
	 * Normalizes the URI's login and matches it against each stored number's phone or login. There
	 * is no break, so the last matching number that has a login wins. Without such a match, the
	 * result is offline data holding the URI as either its tel or its sip URI, depending on the
	 * URI's type.
	 */
	public static ChatOpponentData getChatOpponentData(String uri, List<BeamNumber> beamNumbers) {
		ChatOpponentData oppData = null;
		String login = TelephoneNumber.uniformNoPlus( MTTUri.getLogin( uri )  );

		for (BeamNumber num : beamNumbers) {
			final boolean phoneIsNumber = login.equals(num.getPhone());
			final boolean isLogin       = login.equals(num.getLogin());
			if (phoneIsNumber || isLogin) {
				if (num.hasLogin()) {
					oppData = num.getOpponentData();
				}
			}
		}
		if (oppData == null) {
			String telUri = null;
			String sipUri = null;
			if  (MTTUri.uriIsTelephone(uri)) 	telUri = uri;
			if (MTTUri.uriIsSip(uri)) 			sipUri = uri;
			oppData = new ChatOpponentData(telUri, sipUri, OnlineStatus.Offline);
		}
		return oppData;
	}

	/**
	 * Only Beam opponents are updated, keyed by the login of their sip URI. Opponents with no
	 * known status keep their current one, and a null list does nothing.
	 */
	public static void syncDataWithKnownStatuses( Map<String, OnlineStatus> knownStatuses, List<ChatOpponentData> datas ) {
		if (datas != null) {
			for (ChatOpponentData data : datas) {
				if (data.isBeam()) {
					String sipUri      = data.getSipUrl();
					String sipLogin    = MTTUri.getLogin( sipUri );
					if (knownStatuses.containsKey( sipLogin )) {
						data.setStatus( knownStatuses.get( sipLogin ) );
					}
				}
			}
		}
	}
}
