/*
 * Builds the history list the loader shows by reading app call logs and device call history and
 * turning each record into a single-call BeamHistoryItem. App records are matched against known
 * beam numbers and contacts to choose route type, number, name, type label and lookup key; device
 * records use their cached name and type. All items are sorted newest-first and runs of adjacent
 * matching items are folded into one row. Every method is static and queries content providers
 * afresh on each call.
 */
package ru.tellevan.android.beam.fragments.history;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.tellevan.android.beam.PhonePreferenceManager;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.SupportForContactAPIClass;
import ru.tellevan.android.beam.Tuple;
import ru.tellevan.android.beam.call.BeamCallManager;
import ru.tellevan.android.beam.contacts.BeamContactUtil;
import ru.tellevan.android.beam.contacts.BeamNumber;
import ru.tellevan.android.beam.contacts.BeamNumberManager;
import ru.tellevan.android.beam.core.CallDirection;
import ru.tellevan.android.beam.core.MTTPhoneAddress;
import ru.tellevan.android.beam.core.MTTPhoneCallLog;
import ru.tellevan.android.beam.core.OnlineStatus;

public class BeamHistoryUtil {
	/**
	 * Scans every contact phone row, normalises its number through uniformsForPhones, finds the
	 * lookup key through lookUpsForPhones and maps that key to a (display name, type label) pair;
	 * later rows for the same key overwrite earlier ones, so a contact with several phones keeps
	 * the last row read.
	 */
	public static Map<String, Tuple<String, String>> getNamesAndTypesForLookUpKeys(
			Context context, String[] mobileTypesArrays,
			Map<String, String> lookUpsForPhones,
			Map<String, String> uniformsForPhones) {
		Map<String, Tuple<String, String>> result = new HashMap<String, Tuple<String, String>>();
		// Display-name column is chosen by a stored preference, so the projection varies at
		// runtime.
		String dNameProjection = PhonePreferenceManager
				.getDisplayNameProjection(context);
		ContentResolver mResolver = context.getContentResolver();
		Cursor cPhones = mResolver.query(Phone.CONTENT_URI, new String[] {
				Phone.NUMBER, dNameProjection, Phone.TYPE }, null, null, null);

		int dnColumn = cPhones.getColumnIndex(dNameProjection);
		int nColumn = cPhones.getColumnIndex(Phone.NUMBER);
		int tColumn = cPhones.getColumnIndex(Phone.TYPE);

		if (cPhones.moveToFirst()) {
			while (!cPhones.isAfterLast()) {
				String number = uniformsForPhones
						.get(cPhones.getString(nColumn));
				if (number != null) {
					if (lookUpsForPhones.containsKey(number)) {
						String lookUp = lookUpsForPhones.get(number);
						String displName = cPhones.getString(dnColumn);
						int type = cPhones.getInt(tColumn);
						// The phone type code indexes mobileTypesArrays directly: type 2 gives
						// entry 2, while a negative or too-large code gives "".
						String mobileTypes = type >= 0
								&& type < mobileTypesArrays.length ? mobileTypesArrays[type]
								: "";
						result.put(lookUp,
								new Tuple<String, String>(displName,
										mobileTypes));
					}
				}

				cPhones.moveToNext();
			}
		}

		cPhones.close();

		return result;
	}

	/**
	 * Merges app and device records into one list, sorts it newest-first, then folds adjacent
	 * groupable items into the earliest-listed one.
	 */
	public static List<BeamHistoryItem> getCallListGrouped(Context context) {
		SupportForContactAPIClass mContact = new SupportForContactAPIClass(
				context);
		ArrayList<BeamHistoryItem> historyItemsList = new ArrayList<BeamHistoryItem>();

		String testNumber = context
				.getString(R.string.beam_contact_test_numder);
		String testNumberText = context
				.getString(R.string.beam_contact_test_contact);

		List<BeamNumber> beamNumbers = BeamNumberManager
				.getBeamNumbers(context);
		String[] types = context.getResources().getStringArray(
				R.array.mobile_type_array);
		// Fallback label for app calls with no name and type entry; the array must hold at least
		// 22 entries.
		String unknownType = types[21];
		Tuple<Map<String, String>, Map<String, String>> lookupsAndUniforms = BeamContactUtil.getLookUpsForPhonesAndUniformsForPhones(context);
		Map<String, String> lookUpsForPhones = lookupsAndUniforms.getA();
		Map<String, String> uniformsForPhones = lookupsAndUniforms.getB();
		Map<String, Tuple<String, String>> namesAndTypesForLookUps = getNamesAndTypesForLookUpKeys(
				context, types, lookUpsForPhones, uniformsForPhones);

		List<MTTPhoneCallLog> logs = BeamCallManager.getCallLogs();
		for (int i = 0; i < logs.size(); i++) {
			historyItemsList.add(createBeamHistoryItemFromMTTPhoneCallLog(
					context, mContact, logs.get(i), testNumber, testNumberText,
					beamNumbers, namesAndTypesForLookUps, unknownType,
					lookUpsForPhones));
		}

		List<BeamHistoryItem> deviceHistoryItemsList = BeamHistoryUtil
				.createBeamHistoryItemsFromDevice(context, mContact);
		historyItemsList.addAll(deviceHistoryItemsList);

		// Grouping only merges neighbours, so sorting first matters: calls to A, A, B (newest
		// first) make two rows, but A, B, A makes three.
		Collections.sort(historyItemsList, BeamHistoryItem.lastOnTop);

		BeamHistoryItem lastItem = null;
		List<BeamHistoryItem> result = new ArrayList<BeamHistoryItem>();
		// lastItem is the open group; a non-matching item closes it into result and opens a new
		// one, and dateless items are skipped.
		for (BeamHistoryItem item : historyItemsList) {
			if (item.hasDates()) {
				if (item.groupable(lastItem)) {
					lastItem.groupWith(item);
				} else {
					if (lastItem != null) {
						result.add(lastItem);
					}
					lastItem = item;
				}
			}
		}

		// Adds the last open group; empty input returns an empty list.
		if (lastItem != null) {
			result.add(lastItem);
		}

		return result;
	}

	/**
	 * Uses the From address for incoming calls and To for outgoing, matches it to a beam number,
	 * derives route type and display number, then resolves lookup key, name, type label and
	 * contact id from them.
	 */
	public static BeamHistoryItem createBeamHistoryItemFromMTTPhoneCallLog(
			Context context, SupportForContactAPIClass mContact,
			MTTPhoneCallLog lLog, String testNumber, String testNumberText,
			List<BeamNumber> beamNumbers,
			Map<String, Tuple<String, String>> namesAndTypesForLookUps,
			String unknownType, Map<String, String> lookUpsForPhones) {
		String dtmf = lLog.getDtmf();
		// Scaled by 1000 to the millisecond scale of device CallLog.Calls.DATE, since both kinds
		// are sorted together by lastOnTop.
		long date = lLog.getStartDate() * 1000L;
		int id = lLog.getId();
		int direction = getDirection(lLog);
		MTTPhoneAddress lAddress = getAddress(lLog, direction);

		String numberFromLog = lAddress.getUserName();
		BeamNumber beamNumber = getBeamNumber(lAddress, beamNumbers);
		int routeType = getRouteType(lAddress, beamNumber, direction);

		String number = getNumber(beamNumber, numberFromLog, routeType, dtmf);
		String lookUpKey = getLookUp(lookUpsForPhones, number, beamNumber);

		Log.d("CRI", "number:" + number + " lookup:" + lookUpKey
				+ " number from log:" + numberFromLog);

		Tuple<String, String> nameAndType = namesAndTypesForLookUps
				.containsKey(lookUpKey) ? namesAndTypesForLookUps
				.get(lookUpKey) : null;
		String displName = getDisplayName(number, nameAndType, testNumber,
				testNumberText);
		boolean sipCall = routeType == BeamHistoryItem.SIP_ROUTE_TYPE;
		// The test number always gets the BEAM type, whatever its route.
		String type = testNumber.equals(number) ? BeamHistoryItem.BEAM
				: getType(routeType, nameAndType, unknownType);
		// Login of the matched beam number, else the raw user name from the address.
		String sip = beamNumber == null ? lAddress.getUserName()
				: beamNumber.getLogin();
		// SIP-route items start Offline and others null; setBeamStatus later changes it only for a
		// matching SIP.
		OnlineStatus beamStatus = sipCall ? OnlineStatus.Offline : null;

		// Looked up with the display number, which carries any ",dtmf" suffix added by getNumber.
		long contactId = mContact.getContactIdFromPhoneNumber(number);

		return new BeamHistoryItem(number, sip, displName, routeType, type,
				beamStatus, lookUpKey, date, id, lLog.getStatus().toInt(),
				direction, contactId);
	}

	/**
	 * Contact map by number first, skipped for a null or empty number, then the beam number's own
	 * lookup key, else null.
	 */
	private static String getLookUp(Map<String, String> lookUpsForPhones,
			String number, BeamNumber beamNumber) {
		String lookUp = null;
		if (number != null && number.length() > 0
				&& lookUpsForPhones.containsKey(number)) {
			lookUp = lookUpsForPhones.get(number);
		} else if (beamNumber != null) {
			lookUp = beamNumber.getLookUpKey();
		}
		return lookUp;
	}

	/**
	 * SIP route gives BEAM; with no contact entry the default label; otherwise the contact's type
	 * label.
	 */
	private static String getType(int routeType,
			Tuple<String, String> nameAndType, String defaultType) {
		String type;
		if (routeType == BeamHistoryItem.SIP_ROUTE_TYPE)
			type = BeamHistoryItem.BEAM;
		else if (nameAndType == null)
			type = defaultType;
		else
			type = nameAndType.getB();
		return type;
	}

	/**
	 * Test number gives the test name; with no contact entry the number itself; otherwise the
	 * contact name.
	 */
	private static String getDisplayName(String number,
			Tuple<String, String> nameAndType, String tNumber, String tName) {
		String displName;
		// check for test number
		if (tNumber != null && tNumber.equals(number))
			displName = tName;
		else if (nameAndType == null)
			displName = number;
		else
			displName = nameAndType.getA();
		return displName;
	}

	/**
	 * A SIP route with a matched beam number shows "+" and its phone, otherwise the log's user
	 * name; DTMF is appended after a comma, so "+123" with "45" becomes "+123,45".
	 */
	private static String getNumber(BeamNumber beamNumber,
			String numberFromLog, int routeType, String dtmf) {
		String number;
		if (routeType == BeamHistoryItem.SIP_ROUTE_TYPE) {
			number = beamNumber == null ? numberFromLog : "+"
					+ beamNumber.getPhone();
		} else {
			number = numberFromLog;
		}

		if (number != null && dtmf != null) {
			number += "," + dtmf;
		}
		return number;
	}

	/**
	 * First beam number whose phone or login equals the log's user name, or null if none matches.
	 */
	private static BeamNumber getBeamNumber(MTTPhoneAddress lAddress,
			List<BeamNumber> beamNumbers) {
		String numberFromLog = lAddress.getUserName();

		BeamNumber beamNumber = null;
		for (BeamNumber n : beamNumbers) {
			if (n.samePhone(numberFromLog) || n.sameLogin(numberFromLog)) {
				beamNumber = n;
				break;
			}
		}
		return beamNumber;
	}

	/**
	 * Incoming calls are always SIP route; outgoing calls with no real beam number use the default
	 * route, with a phone match DEF_BEAM_ROUTE_TYPE, and with a login-only match SIP.
	 */
	private static int getRouteType(MTTPhoneAddress lAddress,
			BeamNumber beamNumber, int direction) {
		int numberType;
		if (direction == BeamHistoryItem.OUTGOING) {
			if (beamNumber == null || !beamNumber.isRealBeamNumber()) {
				numberType = BeamHistoryItem.DEF_ROUTE_TYPE;
			} else {
				String numberFromLog = lAddress.getUserName();
				if (beamNumber.samePhone(numberFromLog)) {
					numberType = BeamHistoryItem.DEF_BEAM_ROUTE_TYPE;
				} else {
					numberType = BeamHistoryItem.SIP_ROUTE_TYPE;
				}
			}
		} else {
			numberType = BeamHistoryItem.SIP_ROUTE_TYPE;
		}
		return numberType;
	}

	/**
	 * Anything other than CallDirection.Incoming counts as outgoing.
	 */
	private static int getDirection(MTTPhoneCallLog lLog) {
		return lLog.getDirection() == CallDirection.Incoming ? BeamHistoryItem.INCOMING
				: BeamHistoryItem.OUTGOING;
	}

	private static MTTPhoneAddress getAddress(MTTPhoneCallLog lLog,
			int direction) {
		return direction == BeamHistoryItem.INCOMING ? lLog.getFrom() : lLog
				.getTo();
	}

	/**
	 * Turns each device call-log row into a default-route item with one device id and one date,
	 * then attaches contact ids by exact number match.
	 */
	public static List<BeamHistoryItem> createBeamHistoryItemsFromDevice(
			Context context, SupportForContactAPIClass mContact) {
		List<BeamHistoryItem> historyItemsList = new ArrayList<BeamHistoryItem>();

		Cursor callLogs = SupportForContactAPIClass
				.getDeviceCallHistory(context);
		if (callLogs.moveToFirst()) {
			while (!callLogs.isAfterLast()) {
				// A missing column makes getColumnIndexOrThrow throw IllegalArgumentException; the
				// row is skipped and the cursor still advances.
				try {
					BeamHistoryItem item = new BeamHistoryItem();

					List<Integer> deviceIds = new ArrayList<Integer>();
					deviceIds.add(callLogs.getInt(callLogs
							.getColumnIndexOrThrow(android.provider.BaseColumns._ID)));
					List<Long> dates = new ArrayList<Long>();
					dates.add(callLogs.getLong(callLogs
							.getColumnIndexOrThrow(CallLog.Calls.DATE)));

					int deviceStatus = callLogs.getInt(callLogs
							.getColumnIndexOrThrow(CallLog.Calls.TYPE));
					int status = -1;
					int direction = -1;
					// Incoming and outgoing rows get status 0 (SUCCESS) and their direction;
					// missed rows get MISSED with direction -1; any other type leaves both at -1.
					if (deviceStatus == CallLog.Calls.INCOMING_TYPE) {
						direction = BeamHistoryItem.INCOMING;
						status = 0;
					} else if (deviceStatus == CallLog.Calls.OUTGOING_TYPE) {
						direction = BeamHistoryItem.OUTGOING;
						status = 0;
					} else if (deviceStatus == CallLog.Calls.MISSED_TYPE) {
						status = BeamHistoryItem.MISSED;
					}

					String number = callLogs.getString(callLogs
							.getColumnIndexOrThrow(CallLog.Calls.NUMBER));

					String cachedName = callLogs.getString(callLogs
							.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME));
					// Falls back to the number when the cached name is null or empty.
					String displName = cachedName == null
							|| cachedName.length() <= 0 ? number : cachedName;

					// A non-negative cached type maps to its label; a negative one falls back to
					// the mobile type label.
					String type = callLogs
							.getInt(callLogs
									.getColumnIndexOrThrow(CallLog.Calls.CACHED_NUMBER_TYPE)) >= 0 ? mContact
							.getPhoneStringTypeFromIdType(callLogs
									.getInt(callLogs
											.getColumnIndexOrThrow(CallLog.Calls.CACHED_NUMBER_TYPE)))
							: mContact
									.getPhoneStringTypeFromIdType(Phone.TYPE_MOBILE);

					item.setNumber(number);
					item.setSip(null);
					item.setDisplayName(displName);
					item.setRouteType(BeamHistoryItem.DEF_ROUTE_TYPE);
					item.setType(type);
					// Changes nothing because the SIP is null, so the online status stays null.
					item.setBeamStatus(null, null);
					item.setLookUpKey("");
					// Empty app-id list: deletion touches device history only, and groupWith takes
					// no app id from this item.
					item.setIds(new ArrayList<Integer>());
					item.setDeviceIds(deviceIds);
					item.setStatus(status);
					item.setDirection(direction);
					item.setDates(dates);

					historyItemsList.add(item);
				} catch (IllegalArgumentException e) {
				}

				callLogs.moveToNext();
			}
		}

		callLogs.close();

		// Unmatched numbers get contact id -1.
		Map<String, Long> phoneIds = BeamContactUtil
				.getPhoneNumberContactIdMap(context);
		for (BeamHistoryItem item : historyItemsList) {
			String number = item.getNumber();
			Long contactId = phoneIds.get(number);
			if (contactId != null) {
				item.setContactId(contactId);
			} else {
				item.setContactId(-1);
			}
		}
		return historyItemsList;
	}
}
