/*
 * Holds the inputs for the getRateTariff JSON-RPC call: endpoint URL, the caller's phone, token,
 * product id and the dialled number, called bNumber. GetRateTariffTask reads these fields to build
 * its request, and BeamTariffCache compares getBNumber to drop duplicate requests. The class also
 * carries the same "registration required" flag helpers as GetNumberAData.
 */
package ru.tellevan.android.beam.json.getRateTariff;

import android.content.Context;

import ru.tellevan.android.beam.PhonePreferenceManager;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.json.BeamJSON;
import ru.tellevan.android.beam.json.BeamJSONToken;

public class GetRateTariffData {
	private final String jsonUrl;
	private final String bNumber;
	private final String phoneNoPlus;
	private final String token;
	private final int productId;
	
	public GetRateTariffData(final String jsonUrl, final String phoneNoPlus, final String token, final int productId, final String bNumber) {
		this.jsonUrl = jsonUrl;
		this.phoneNoPlus = phoneNoPlus;
		this.token = token;
		this.productId = productId;
		this.bNumber = bNumber;
	}
	
	/**
	 * Unlike GetNumberAData.makeData, the caller's phone number is passed in rather than read from
	 * preferences. The URL, product id and token come from shared sources.
	 */
	public static GetRateTariffData makeData(final String phoneNoPlus, final String bNumber, final Context context) {
		final String jsonUrl = BeamJSON.BEAM_JSON_URL;
		final int productId = BeamJSON.getProductId(context);
		
		final String token = BeamJSONToken.getToken(context);
		
		return new GetRateTariffData(jsonUrl, phoneNoPlus, token, productId, bNumber);
	}
	
	/**
	 * @return the jsonUrl
	 */
	public String getJsonUrl() {
		return jsonUrl;
	}
	
	/**
	 * @return the phoneNoPlus
	 */
	public String getPhoneNoPlus() {
		return phoneNoPlus;
	}
	
	/**
	 * @return the token
	 */
	public String getToken() {
		return token;
	}
	
	/**
	 * @return the productId
	 */
	public int getProductId() {
		return productId;
	}
	
	public static void setRegistrationRequired(final boolean value, final Context context) {
		final String prefName = context.getString(R.string.pref_beam_registration_required);
		PhonePreferenceManager.putBoolean(prefName, value, context);
	}
	
	/**
	 * Defaults to true when the preference is unset.
	 */
	public static boolean isRegistrationRequired(final Context context) {
		final String prefName = context.getString(R.string.pref_beam_registration_required);
		return PhonePreferenceManager.getBoolean(prefName, true, context);
	}
	/**
	 * @return the bNumber
	 */
	public String getBNumber() {
		// The number whose tariff is requested. It is also used as the phone of the resulting
		// TariffResponse.
		return bNumber;
	}
}
