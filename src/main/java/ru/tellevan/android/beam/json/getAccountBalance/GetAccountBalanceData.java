/*
 * Immutable inputs for a getAccountBalance request, with a factory that fills in the URL, product
 * id and stored token. Static helpers also read and write a registration-required flag in phone
 * preferences.
 */
package ru.tellevan.android.beam.json.getAccountBalance;

import android.content.Context;

import ru.tellevan.android.beam.PhonePreferenceManager;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.json.BeamJSON;
import ru.tellevan.android.beam.json.BeamJSONToken;

/**
 * Пакет данных клиента для запроса баланса аккаунта
 * 
 */
public class GetAccountBalanceData {

	private final String phoneNoPlus;

	private final String token;

	private final String jsonUrl;
	private final int productId;

	/**
	 * Класс пакета данных для запроса баланса аккаунта
	 * 
	 * @param jsonUrl
	 *            url для отправки запроса
	 * @param phoneNoPlus
	 *            номер телефона
	 * @param token
	 *            токен
	 * @param productId
	 *            идентификатор продукта
	 */

	public GetAccountBalanceData(String jsonUrl, String phoneNoPlus,
			String token, int productId) {
		this.jsonUrl = jsonUrl;
		this.phoneNoPlus = phoneNoPlus;
		this.token = token;
		this.productId = productId;
	}

	/**
	 * False for both a null and an empty token.
	 */
	public boolean hasToken() {
		return this.token != null && this.token.length() > 0;
	}

	/**
	 * Same assembly as BalanceRequestUtils.getBalanceRequestData, except that the caller supplies
	 * the phone number instead of it being read from preferences.
	 */
	public static GetAccountBalanceData makeData(String phoneNoPlus,
			Context context) {
		String jsonUrl = BeamJSON.BEAM_JSON_URL;
		int productId = BeamJSON.getProductId(context);
		String token = BeamJSONToken.getToken(context) ;
		return new GetAccountBalanceData(jsonUrl, phoneNoPlus, token, productId);
	}

	public String getJsonUrl() {
		return jsonUrl;
	}

	public String getPhoneNoPlus() {
		return phoneNoPlus;
	}

	public String getToken() {
		return token;
	}

	public int getProductId() {
		return productId;
	}

	/**
	 * set Registration Required
	 */
	public static void setRegistrationRequired(boolean isRequired, Context context) {
		// The preference key comes from a string resource, so both the setter and the getter use
		// the same key.
		String prefName = context.getString(R.string.pref_beam_registration_required);
        PhonePreferenceManager.putBoolean(prefName, isRequired, context);
	}
	
	/**
	 * get Registration Required
	 */
	public static boolean isRegistrationRequired(Context context) {
		String prefName = context.getString(R.string.pref_beam_registration_required);
		// Defaults to true when the flag was never stored, so registration counts as required
		// until it is explicitly set to false.
		return PhonePreferenceManager.getBoolean(prefName, true, context);
    }

}
