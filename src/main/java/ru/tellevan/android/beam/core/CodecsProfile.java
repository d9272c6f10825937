/*
 * Switches codecs in the running phone core on or off from their preferences, choosing a profile
 * by the active network. The three arrays are parallel: entry i pairs a preference key with a mime
 * name and clock rate. activateMimesProfile walks every entry and calls enablePayloadType for
 * each, so a codec left out of a profile is switched off explicitly, not just skipped.
 */
package ru.tellevan.android.beam.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import ru.tellevan.android.beam.MTTPhoneManager;
import ru.tellevan.android.beam.library.R;

/**
 * Codec ("mime") profiles. Profile 0 (wifi) enables every codec the preferences enable; profile
 * 1 (mobile) keeps only the basic ones, those with an 8000 Hz clock rate.
 */
public class CodecsProfile {

	/**
	 * Must keep the same length and order as MIMES and RATES; a mismatch shifts which preference
	 * controls which codec.
	 */
	private static final int[] KEYS = {R.string.pref_codec_opus24_key, R.string.pref_codec_opus16_key,
			R.string.pref_codec_opus12_key, R.string.pref_codec_opus8_key, R.string.pref_codec_silk24_key,
			R.string.pref_codec_silk16_key, R.string.pref_codec_silk12_key, R.string.pref_codec_silk8_key,
			R.string.pref_codec_speex32_key, R.string.pref_codec_speex16_key, R.string.pref_codec_speex8_key,
			R.string.pref_codec_g722_key, R.string.pref_codec_amr_key, R.string.pref_codec_ilbc_key,
			R.string.pref_codec_gsm_key, R.string.pref_codec_pcmu_key, R.string.pref_codec_pcma_key};
	private static final String[] MIMES = {"opus", "opus", "opus", "opus", "SILK", "SILK", "SILK", "SILK",
			"speex", "speex", "speex", "G722", "AMR", "iLBC", "GSM", "PCMU", "PCMA"};
	private static final int[] RATES = {24000, 16000, 12000, 8000, 24000, 16000, 12000, 8000,
			32000, 16000, 8000, 8000, 8000, 8000, 8000, 8000, 8000};

	/**
	 * Does nothing without a core.
	 */
	public static void activateMimesProfile(Context context, int profile) {
		Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
		if (mcMaybe.hasValue()) {
			SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
			for (int i = 0; i < KEYS.length; i++) {
				// Example: opus at 16000 Hz is enabled under profile 0 when its preference is on
				// but disabled under profile 1; PCMU at 8000 Hz follows its preference under both.
				boolean enable = p.getBoolean(context.getString(KEYS[i]), false) && (profile == 0 || RATES[i] == 8000);
				mcMaybe.getValue().enablePayloadType(MIMES[i], RATES[i], enable);
			}
		}
	}

	public static void setCorrectCodecsForCurrentConnection(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network, profile 0 is chosen.
		activateMimesProfile(context, (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) ? 1 : 0);
	}
}
