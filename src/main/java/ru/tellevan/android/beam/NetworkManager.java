package ru.tellevan.android.beam;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ru.tellevan.android.beam.core.MTTPhoneCore;
import ru.tellevan.android.beam.core.Maybe;

public class NetworkManager {

	/**
	 * Tells the core whether the network can be used now: a connection must be up, and with the
	 * only-WiFi setting on it must be WiFi. Does nothing without a core.
	 */
	public static void resetNetworkReachable(Context context) {
		Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
		if (mcMaybe.hasValue()) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			boolean onlyWiFi = PhonePreferenceManager.getBoolean(R.string.pref_onlywifi_key, false, context);
			boolean reachable = info != null && info.isConnected()
					&& (!onlyWiFi || info.getType() == ConnectivityManager.TYPE_WIFI);
			mcMaybe.getValue().setNetworkReachable(reachable);
		}
	}
}
