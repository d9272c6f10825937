/*
 * Typed getters and setters over stored preferences, each keyed by a string resource and passed to
 * PhonePreferenceManager with a default used when nothing is stored. Some values are derived. The
 * outgoing-call number is copied from the user's own number of a chosen type. Each toggle flips a
 * stored boolean. The products-request check compares the clock against a saved timestamp.
 */
package ru.tellevan.android.beam;

import android.content.Context;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

import ru.tellevan.android.beam.json.NumberType;

public class BeamPreferenceManager {

	/* Get CurrencyShort from CountryANSI */
	public static Map<String, String> getCurrencies(Context context) {
		Map<String, String> result = new HashMap<String, String>();
		Resources resources = context.getResources();
		String[] currenciesAnsi = resources.getStringArray(R.array.currency_types);
		String[] currenciesShort = resources.getStringArray(R.array.beam_currencies_short);
		int l = currenciesAnsi.length;
		for (int i = 0; i < l; ++i) {
			result.put( currenciesAnsi[i], currenciesShort[i] );
		}
		return result;
	}
	
	public static String getPhoneNoPlus(Context context) {
		return PhonePreferenceManager.getString(R.string.pref_phone_no_plus, "", context);
	}
	
	public static void setPhoneNoPlus(Context context, String phoneNoPlus) {
		PhonePreferenceManager.putString(R.string.pref_phone_no_plus, phoneNoPlus, context);
	}
	
	public static String getCurrency(Context context) {
		return PhonePreferenceManager.getString(R.string.pref_currency, "", context);
	}
	
	public static void setCurrency(Context context, String currency) {
		PhonePreferenceManager.putString(R.string.pref_currency, currency, context);
	}
	
	public static String getCurrencyANSI(Context context) {
		return PhonePreferenceManager.getString(R.string.pref_country_ansi, "", context);
	}
	
	public static void setCurrencyANSI(Context context, String currency) {
		PhonePreferenceManager.putString(R.string.pref_country_ansi, currency, context);
	}
	
	/**
	 * Falls back to "USD" when no currency is stored.
	 */
	public static String getUserCurrency(Context context) {
		return PhonePreferenceManager.getString(R.string.pref_beam_user_currency, "USD", context);
	}
	
	public static void setUserCurrency(Context context, String currency) {
		PhonePreferenceManager.putString(R.string.pref_beam_user_currency, currency, context);
	}
	
	/**
	 * Returns a two-slot array indexed by NumberType ids, holding the stored phone number for DEF
	 * and the current login for SIP. Both ids must be 0 or 1.
	 */
	public static String[] getUserNumbers(Context context) {
		final String def = PhonePreferenceManager.getString(R.string.pref_phone_no_plus, "", context);
		final String sip = PhonePreferenceManager.getCurrentLogin(context);
		String[] result = new String[2];
		result[NumberType.DEF.getTypeId()] = def;
		result[NumberType.SIP.getTypeId()] = sip;
		return result;
	}
	
	/**
	 * Any type other than DEF or SIP, including null, gives "".
	 */
	public static String getUserNumber(Context context, NumberType type) {
		String number;
		if(type == NumberType.DEF) {
			number = PhonePreferenceManager.getString(R.string.pref_phone_no_plus, "", context);
		} else if(type == NumberType.SIP) {
			number = PhonePreferenceManager.getCurrentLogin(context);
		} else {
			number = "";
		}
		return number;
	}
	
	/**
	 * Copies the user's number of the given type into the outgoing-call number. Later changes to
	 * that number are not picked up until this runs again.
	 */
	public static void setNumberA(Context context, NumberType type) {
		String numberA = getUserNumber(context, type);
		PhonePreferenceManager.putString(R.string.pref_number_to_make_calls, numberA, context);
	}
	
	public static void setNumberA(Context context, String numberA) {
		PhonePreferenceManager.putString(R.string.pref_number_to_make_calls, numberA, context);
	}
	
	public static boolean isLoginAttempted(Context context) {
		return PhonePreferenceManager.getBoolean(R.string.pref_beam_login_attempted, false, context);
	}
	
	/**
	 * Stores true; nothing in this class sets the flag back to false.
	 */
	public static void setLoginAttempted(Context context) {
		PhonePreferenceManager.putBoolean(R.string.pref_beam_login_attempted, true, context);
	}
	
	/**
	 * -1 means no volume is stored.
	 */
	public static int getBeamVolume(Context context) {
		return PhonePreferenceManager.getInt(R.string.pref_beam_volume, -1, context);
	}
	
	public static void setBeamVolume(int beamVolume, Context context) {
		PhonePreferenceManager.putInt(R.string.pref_beam_volume, beamVolume, context);
	}
	
	public static boolean isBillingDialogShown(Context context) {
		return PhonePreferenceManager.getBoolean(R.string.pref_beam_billing_dialog_shown, false, context);
	}
	
	public static void setBillintDialogShown(Context context) {
		PhonePreferenceManager.putBoolean(R.string.pref_beam_billing_dialog_shown, true, context);
	}
	
	public static void setVersionCode(int code, Context context) {
		PhonePreferenceManager.putInt(R.string.pref_beam_version_code, code, context);	
	}
	
	/**
	 * -1 here, and "" from getVersionName, mean no version is stored.
	 */
	public static int getVersionCode(Context context) {
		return PhonePreferenceManager.getInt(R.string.pref_beam_version_code, -1, context);	
	}
	
	public static void setVersionName(String name, Context context) {
		PhonePreferenceManager.putString(R.string.pref_beam_version_name, name, context);	
	}
	
	public static String getVersionName(Context context) {
		return PhonePreferenceManager.getString(R.string.pref_beam_version_name, "", context);	
	}
	
	/**
	 * 0 means no sync is recorded.
	 */
	public static long getSyncDate(Context context) {
		return PhonePreferenceManager.getLong(R.string.pref_beam_sync_date, 0, context);
	}
	
	public static void setSyncDate(long date, Context context) {
		PhonePreferenceManager.putLong(R.string.pref_beam_sync_date, date, context);
	}
	
	/* Getting and remembering date to request SMS balance from server */
	
	public static void setSMSRequestData(long date, Context context) {
		PhonePreferenceManager.putLong(R.string.pref_beam_sms_request_date, date, context);
	}
	
	public static long getSMSRequestDate(Context context) {
		return PhonePreferenceManager.getLong(R.string.pref_beam_sms_request_date, 0, context);
	}
	
	/* codec display widget */
	
	public static boolean codecDisplayEnabled(Context context) {
		return PhonePreferenceManager.getBoolean(R.string.pref_beam_codec_display_enabled, false, context);
	}
	
	public static void setCodecDisplayEnabled(Context context, boolean enabled) {
		PhonePreferenceManager.putBoolean(R.string.pref_beam_codec_display_enabled, enabled, context);
	}
	
	/**
	 * Inverts the stored flag; when nothing is stored, the default false becomes true.
	 */
	public static void switchCodecDisplay(Context context) {
		boolean codecVisible = codecDisplayEnabled(context);
		setCodecDisplayEnabled(context, !codecVisible);
	}
	
	/* Checking if the statistic is sent */
	
	public static boolean isLaunchEventSent(Context context) {
		return PhonePreferenceManager.getBoolean(R.string.pref_beam_launch_event_sent, false, context);
	}
	
	public static void setLaunchEventSent(Context context) {
		PhonePreferenceManager.putBoolean(R.string.pref_beam_launch_event_sent, true, context);
	}
	
	/* save data about products request for 1 hour limit */
	
	public static boolean hourPassedSinceProductsRequest(Context context) {
		long currentDate = System.currentTimeMillis();
		long savedDate = PhonePreferenceManager.getLong(R.string.pref_beam_purchases_request_date, 0, context);
		return currentDate - savedDate > 60 * 60 * 1000L;
	}
	
	public static void saveProductsRequestDate(Context context) {
		long currentDate = System.currentTimeMillis();
		PhonePreferenceManager.putLong(R.string.pref_beam_purchases_request_date, currentDate, context);
	}
	
	/* quality display enabled */
	
	public static boolean qualityDisplayEnabled(Context context) {
		return PhonePreferenceManager.getBoolean(R.string.pref_beam_quality_display_enabled, false, context);
	}
	
	public static void setQualityDisplayEnabled(Context context, boolean enabled) {
		PhonePreferenceManager.putBoolean(R.string.pref_beam_quality_display_enabled, enabled, context);
	}
	
	/**
	 * Inverts the quality display flag the same way switchCodecDisplay inverts the codec flag.
	 */
	public static void switchQualityDisplay(Context context) {
		boolean qualityVisible = qualityDisplayEnabled(context);
		setQualityDisplayEnabled(context, !qualityVisible);
	}

}
