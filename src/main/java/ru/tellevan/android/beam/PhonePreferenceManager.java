/*
 * Every accessor opens the default SharedPreferences of the context it is given, so nothing is
 * cached here and any Context of the app reaches the same values. The int-key overloads turn the
 * resource id into its key string and hand over to the string-key overloads. Each put ends with
 * commit, so the value is written synchronously before the call returns. Flags for first launch,
 * login, the default account and codec setup live under fixed private keys, while account fields
 * use string-resource keys. getInstance applies the XML defaults; until it has run, each getter
 * falls back to the default argument it was passed.
 */
package ru.tellevan.android.beam;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

import ru.tellevan.android.beam.json.BeamJSON;
import ru.tellevan.android.beam.json.JSONErrorData;

/**
 * Reads and writes the app's settings in the default SharedPreferences. A key is given either as
 * a string resource id or as the key string itself; both reach the same stored value.
 */
public class PhonePreferenceManager {
	/**
	 * These keys are plain strings, not resource ids, so only the string-key overloads and the
	 * helpers below reach them.
	 */
	private static final String FIRST_LAUNCH = "pref_very_first_launch";
	private static final String SUCCESSFUL_LOGIN = "pref_successful_login";
	private static final String DEFAULT_ACCOUNT_CREATED = "pref_default_account_created";
	private static final String PAYLOADS_AND_ACCOUNTS_INITIALIZED = "pref_payloads_and_accounts_initialized";
	private static final String LAST_HISTORY_VISIT = "pref_last_history_visit";
	private static final String LAST_NOTIFICATION_TIME = "pref_last_notification_time";
	private static final String OUTGOING_CALL_NUMBER = "pref_outgoing_call_number";
	private static final String OUTGOING_CALL_DIALOG = "pref_outgoing_call_dialog";
	private static final String FIRST_NAME_FIRST = "pref_first_name_first";

	/**
	 * The instance has no fields and every accessor is static, so it only serves as the value
	 * getInstance returns.
	 */
	private static PhonePreferenceManager instance;

	/**
	 * Writes the defaults of res/xml/preferences into the preferences once; values already
	 * stored are kept.
	 */
	public static synchronized PhonePreferenceManager getInstance(Context context) {
		// This runs before the null check, so it is attempted on every call, not only when the
		// instance is first created.
		PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
		if (instance == null) {
			instance = new PhonePreferenceManager();
		}
		return instance;
	}

	private static SharedPreferences preferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getString(String key, String defaultValue, Context context) {
		return preferences(context).getString(key, defaultValue);
	}

	/**
	 * The id is resolved with context.getString, so an id that is not a string resource throws
	 * Resources.NotFoundException before any preference is read.
	 */
	public static String getString(int keyId, String defaultValue, Context context) {
		return getString(context.getString(keyId), defaultValue, context);
	}

	public static void putString(String key, String value, Context context) {
		// commit blocks until the write finishes; its boolean result is ignored.
		preferences(context).edit().putString(key, value).commit();
	}

	public static void putString(int keyId, String value, Context context) {
		putString(context.getString(keyId), value, context);
	}

	public static boolean getBoolean(String key, boolean defaultValue, Context context) {
		return preferences(context).getBoolean(key, defaultValue);
	}

	public static boolean getBoolean(int keyId, boolean defaultValue, Context context) {
		return getBoolean(context.getString(keyId), defaultValue, context);
	}

	public static void putBoolean(String key, boolean value, Context context) {
		preferences(context).edit().putBoolean(key, value).commit();
	}

	public static void putBoolean(int keyId, boolean value, Context context) {
		putBoolean(context.getString(keyId), value, context);
	}

	public static int getInt(String key, int defaultValue, Context context) {
		return preferences(context).getInt(key, defaultValue);
	}

	public static int getInt(int keyId, int defaultValue, Context context) {
		return getInt(context.getString(keyId), defaultValue, context);
	}

	public static void putInt(String key, int value, Context context) {
		preferences(context).edit().putInt(key, value).commit();
	}

	public static void putInt(int keyId, int value, Context context) {
		putInt(context.getString(keyId), value, context);
	}

	/**
	 * Only an int-key reader is public; values under fixed keys are read directly from
	 * preferences(context) in the helpers below.
	 */
	public static long getLong(int keyId, long defaultValue, Context context) {
		return preferences(context).getLong(context.getString(keyId), defaultValue);
	}

	public static void putLong(int keyId, long value, Context context) {
		putLong(context.getString(keyId), value, context);
	}

	/**
	 * Private, so long values under the fixed keys are written only through this class.
	 */
	private static void putLong(String key, long value, Context context) {
		preferences(context).edit().putLong(key, value).commit();
	}

	/* first launch and login */

	/**
	 * True until firstLaunchCompleted has been called.
	 */
	public static boolean isFirstLaunch(Context context) {
		// The default is true, so an install with nothing stored counts as a first launch.
		return getBoolean(FIRST_LAUNCH, true, context);
	}

	public static void firstLaunchCompleted(Context context) {
		putBoolean(FIRST_LAUNCH, false, context);
	}

	public static boolean isSucessfulLoginHappened(Context context) {
		return getBoolean(SUCCESSFUL_LOGIN, false, context);
	}

	public static void successfulLogin(Context context) {
		putBoolean(SUCCESSFUL_LOGIN, true, context);
	}

	public static boolean isDefaultAccountCreated(Context context) {
		return getBoolean(DEFAULT_ACCOUNT_CREATED, false, context);
	}

	public static void defaultAccountIsCreated(Context context) {
		putBoolean(DEFAULT_ACCOUNT_CREATED, true, context);
	}

	public static boolean isPayloadsAndAccountSystemInitializationSucceded(Context context) {
		return getBoolean(PAYLOADS_AND_ACCOUNTS_INITIALIZED, false, context);
	}

	/**
	 * Unlike the other flags, this one can be cleared again by passing false.
	 */
	public static void setPayloadsAndAccountSystemInitializationSucceded(Context context, boolean succeeded) {
		putBoolean(PAYLOADS_AND_ACCOUNTS_INITIALIZED, succeeded, context);
	}

	/* current account: AccountData mirrors it into these keys */

	public static String getCurrentLogin(Context context) {
		// Gives the empty string when no user name is stored.
		return getString(R.string.pref_username_key, "", context);
	}

	public static void setCurrentUsername(Context context, String username) {
		putString(R.string.pref_username_key, username, context);
	}

	public static void setCurrentPassword(Context context, String password) {
		putString(R.string.pref_passwd_key, password, context);
	}

	/**
	 * login@domain, without the "sip:" scheme.
	 */
	public static String getCurrentUserSipUri(Context context) {
		// With login "u" and domain "d" this gives "u@d", and getCurrentUserUri gives "sip:u@d";
		// with neither stored it gives "@".
		return getCurrentLogin(context) + "@" + getString(R.string.pref_domain_key, "", context);
	}

	public static String getCurrentUserUri(Context context) {
		return "sip:" + getCurrentUserSipUri(context);
	}

	/**
	 * The context is ignored; the result is always the fixed BeamJSON constant.
	 */
	public static String getJsonUrl(Context context) {
		return BeamJSON.BEAM_JSON_URL;
	}

	/* history, notifications, outgoing calls */

	/**
	 * 0 before the history was ever visited.
	 */
	public static Long getLastHistoryVisit(Context context) {
		// The primitive from getLong is boxed into the Long return type.
		return preferences(context).getLong(LAST_HISTORY_VISIT, 0);
	}

	public static void setLastHistoryVisit(Context context, long date) {
		putLong(LAST_HISTORY_VISIT, date, context);
	}

	public static void setLastNotificationTime(Context context, long date) {
		putLong(LAST_NOTIFICATION_TIME, date, context);
	}

	/**
	 * The time left until a whole cycle has passed since the last notification; 0 when it has
	 * passed or no notification was shown yet.
	 */
	public static long getTimeLeftToWaitForNotification(Context context, long cycle) {
		long last = preferences(context).getLong(LAST_NOTIFICATION_TIME, 0);
		// Example: with last 1000, cycle 500 and the clock at 1200 this returns 300; at 1600 it
		// returns max(0, -100) = 0. With nothing stored, last is 0, so the result is 0 whenever
		// the cycle is shorter than the current epoch time.
		return Math.max(0, last + cycle - System.currentTimeMillis());
	}

	/**
	 * "-1" while no outgoing call was stored.
	 */
	public static String getOutgoingCallNumber(Context context) {
		return getString(OUTGOING_CALL_NUMBER, "-1", context);
	}

	public static void setOutgoingCallNumber(Context context, String number) {
		putString(OUTGOING_CALL_NUMBER, number, context);
	}

	public static boolean getOutgoingCallDialog(Context context) {
		// The default is true, so the dialog is offered until it is turned off.
		return getBoolean(OUTGOING_CALL_DIALOG, true, context);
	}

	public static void setOutgoingCallDialog(Context context, boolean show) {
		putBoolean(OUTGOING_CALL_DIALOG, show, context);
	}

	/* display */

	/**
	 * Index of the theme chosen in the settings, 0 by default.
	 */
	public static int getCurrentTheme(Context context) {
		return getInt(R.string.pref_theme, 0, context);
	}

	/**
	 * Contact names are shown first name first unless the setting says otherwise.
	 */
	public static boolean firstNameFirst(Context context) {
		return getBoolean(FIRST_NAME_FIRST, true, context);
	}

	public static String getDisplayNameProjection(Context context) {
		// DISPLAY_NAME is the contact's primary name form and DISPLAY_NAME_ALTERNATIVE the form
		// with the last name first, so the returned column decides the order names are read in.
		return firstNameFirst(context) ? ContactsContract.Contacts.DISPLAY_NAME
				: ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE;
	}

	/* statistics */

	/**
	 * Adds each error's count to the one stored under its type, keeping the newer date.
	 */
	public static void storeErrorDatas(JSONErrorData[] datas, Context context) {
		// Each entry is first merged with the value stored under its own preferences key and then
		// written back; when the stored value parses as empty, the incoming entry is written
		// unchanged.
		for (JSONErrorData data : datas) {
			JSONErrorData stored = JSONErrorData.valueOf(getString(data.getPreferencesKey(), "", context));
			(stored.isEmpty() ? data : stored.increaseCountBy(data)).store(context);
		}
	}
}
