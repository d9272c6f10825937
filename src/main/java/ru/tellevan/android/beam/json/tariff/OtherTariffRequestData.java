/*
 * Holds the phone number, JSON endpoint URL and currency-name map for a tariff request. The URL is
 * either resolved through MTTJSON from the stored preference or passed in as given.
 */
package ru.tellevan.android.beam.json.tariff;

import android.content.Context;

import java.util.Map;

import ru.tellevan.android.beam.PhonePreferenceManager;
import ru.tellevan.android.beam.json.MTTJSON;

public class OtherTariffRequestData {
	
	private final String jsonUrl;
	private final String phone;
	private final Map<String, String> currencies;

	public OtherTariffRequestData(String otherPhone, Context cont, Map<String, String> currencies2) {
		phone = otherPhone;
		jsonUrl = MTTJSON.getJsonURL(PhonePreferenceManager.getJsonUrl(cont));
		currencies = currencies2;
	}

	public OtherTariffRequestData(String actualPhone, String jsonUrl2,
			Map<String, String> currencies2) {
		phone = actualPhone;
		jsonUrl = jsonUrl2;
		currencies = currencies2;
	}

	public String getPhone() {
		return phone;
	}

	public String getJsonURL() {
		return jsonUrl;
	}

	public boolean hasMappingForCurrency(String currency) {
		return currencies.containsKey(currency);
	}

	/**
	 * Falls back to the code itself when it has no mapping. With a map {"RUR":"RUB"}, "RUR" gives
	 * "RUB" and "USD" gives "USD".
	 */
	public String getMappingForCurrency(String currency) {
		return currencies.containsKey(currency)?currencies.get(currency):currency;
	}

}
