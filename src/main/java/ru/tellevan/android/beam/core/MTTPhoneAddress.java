package ru.tellevan.android.beam.core;

/**
 * A SIP address: user name, domain and display name. toString gives the full readable form,
 * asStringUriOnly just "sip:user@domain".
 */
public interface MTTPhoneAddress {
	String asStringUriOnly();
	String getDisplayName();
	String getUserName();
}
