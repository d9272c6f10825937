package ru.tellevan.android.beam.core;

import ru.tellevan.android.beam.TelephoneNumber;

/**
 * Helpers for the two URI kinds the app uses: "sip:login@sip.example" for Beam users and
 * "tel:number" for phones.
 */
public class MTTUri {
	private static final String SIP = "sip:";
	private static final String TEL = "tel:";
	private static final String SIP_DOMAIN = "sip.example";

	public static boolean uriIsSip(String uri) {
		return uri != null && uri.startsWith(SIP);
	}

	public static boolean uriIsTelephone(String uri) {
		return uri != null && uri.startsWith(TEL);
	}

	/**
	 * The user part: "sip:123@host" gives "123", "tel:+7912" gives "+7912", a string with no
	 * scheme comes back as it is.
	 */
	public static String getLogin(String uri) {
		String login = uri == null ? "" : uri;
		int colon = login.indexOf(':');
		if (colon >= 0) {
			login = login.substring(colon + 1);
		}
		int at = login.indexOf('@');
		return at >= 0 ? login.substring(0, at) : login;
	}

	/**
	 * True when the user part is a phone number: digits with an optional leading '+'.
	 */
	public static boolean addressIsPhone(String uri) {
		return getLogin(uri).matches("\\+?[0-9]+");
	}

	public static String getSIPUri(String login) {
		return SIP + login + "@" + SIP_DOMAIN;
	}

	public static String getTelUri(String number) {
		return TEL + number;
	}

	/**
	 * The number is brought to its uniform form first; a tel: URI is taken by its number.
	 */
	public static String uriFromTelephone(String phone) {
		return TEL + TelephoneNumber.uniform(uriIsTelephone(phone) ? getLogin(phone) : phone);
	}
}
