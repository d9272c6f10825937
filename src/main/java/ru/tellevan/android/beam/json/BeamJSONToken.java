/*
 * Keeps one token in preferences under R.string.pref_token. An absent token reads as the empty
 * string, so hasToken is false both when none was stored and when an empty one was.
 */
package ru.tellevan.android.beam.json;

import android.content.Context;

import ru.tellevan.android.beam.PhonePreferenceManager;
import ru.tellevan.android.beam.R;

public class BeamJSONToken {
	
	public static void storeToken(Context context, String token) {
		PhonePreferenceManager.putString(R.string.pref_token, token, context);
	}
	
	public static String getToken(Context context) {
		return PhonePreferenceManager.getString(R.string.pref_token, "", context);
	}
	
	public static boolean hasToken(Context context) {
		return getToken(context).length() > 0;
	}
}
