/*
 * Adds the user's own phone to a tariff request. The other party's phone goes to the parent, so
 * getPhone returns that number and getUserPhone returns the user's.
 */
package ru.tellevan.android.beam.json.tariff;

import android.content.Context;

import java.util.Map;

public class TariffRequestData extends OtherTariffRequestData {
	
	private final String userPhone;

	public TariffRequestData(String userPhone, String otherPhone, Context cont, Map<String, String> currencies2) {
		super(otherPhone, cont, currencies2);
		this.userPhone = userPhone;
	}

	public TariffRequestData(String actualPhone, String otherPhone,
			String jsonUrl, Map<String, String> currencies) {
		super(otherPhone, jsonUrl, currencies);
		this.userPhone = actualPhone;
	}

	public String getUserPhone() {
		return userPhone;
	}

}
