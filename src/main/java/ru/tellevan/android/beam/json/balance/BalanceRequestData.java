/*
 * Carries the login, password, endpoint URL and a currency-code mapping for a balance request; the
 * URL is either passed in directly or derived from stored preferences through MTTJSON.getJsonURL.
 */
package ru.tellevan.android.beam.json.balance;

import android.content.Context;

import java.util.Map;

import ru.tellevan.android.beam.PhonePreferenceManager;
import ru.tellevan.android.beam.json.MTTJSON;

public class BalanceRequestData {

	private final String login;
	private final String password;
	private final String jsonUrl;
    private final Map<String, String> currencies;

	public BalanceRequestData(String login, String password, Context context, Map<String, String> currencies) {
		this.login = login;
		this.password = password;
		this.jsonUrl = MTTJSON.getJsonURL(PhonePreferenceManager.getJsonUrl(context));
        this.currencies = currencies;
	}
	
	public BalanceRequestData(String login, String password, String jsonURL, Map<String, String> currencies) {
		this.login = login;
		this.password = password;
		this.jsonUrl = jsonURL;
        this.currencies = currencies;
	}

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}

	public String getJsonUrl() {
		return jsonUrl;
	}

    /**
     * Both currency methods dereference the map, so it must not be null.
     */
    public boolean hasMappingForCurrency(String currency) {
        return currencies.containsKey(currency);
    }

    public String getMappingForCurrency(String currency) {
        // Falls back to the code itself, e.g. with {"RUR":"rub"} the code "RUR" gives "rub" and
        // "USD" gives "USD".
        return currencies.containsKey(currency) ? currencies.get(currency) : currency;
    }
}
