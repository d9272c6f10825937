/*
 * An immutable holder for the registration country, currency and phone, which it writes to and
 * reads back from BeamPreferenceManager.
 */
package ru.tellevan.android.beam.fragments.registration;

import android.content.Context;

import ru.tellevan.android.beam.BeamPreferenceManager;

public class RegistrationFragmentData {
	
	private final String countryANSI;
	private final String currency;
	private final String phoneNoPlus;
	
	public RegistrationFragmentData(String countryANSI, String currency, String phoneNoPlus) {
		this.countryANSI = countryANSI;
		this.currency = currency;
		this.phoneNoPlus = phoneNoPlus;
	}
	
	public void saveToPreferences(Context context) {
		// The country ANSI code is stored under the currency-ANSI preference and
		// getFromPreferences reads it from the same one.
		BeamPreferenceManager.setCurrencyANSI(context, countryANSI);
		BeamPreferenceManager.setCurrency(context, currency);
		BeamPreferenceManager.setPhoneNoPlus(context, phoneNoPlus);
	}
	
	public static RegistrationFragmentData getFromPreferences(Context context) {
		String countryANSI = BeamPreferenceManager.getCurrencyANSI(context);
		String currency = BeamPreferenceManager.getCurrency(context);
		String phoneNoPlus = BeamPreferenceManager.getPhoneNoPlus(context);
		
		return new RegistrationFragmentData(countryANSI, currency, phoneNoPlus);
	}
	
	/**
	 * Emptiness depends only on the country code; currency and phone may still be null.
	 */
	public boolean isEmpty() {
		return countryANSI == null || countryANSI.length() == 0;
	}

	public String getCountryANSI() {
		return countryANSI;
	}

	public String getCurrency() {
		return currency;
	}

	public String getPhoneNoPlus() {
		return phoneNoPlus;
	}

}
