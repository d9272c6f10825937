/*
 * Holds the inputs for the getANumber JSON-RPC call: endpoint URL, the user's phone number, auth
 * token and product id. makeData gathers them from app constants and preferences, and
 * GetNumberATask reads them back through the getters to build its request. It also reads and
 * writes the stored "registration required" flag.
 */
package ru.tellevan.android.beam.json.getNumberA;

import android.content.Context;

import ru.tellevan.android.beam.BeamPreferenceManager;
import ru.tellevan.android.beam.PhonePreferenceManager;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.json.BeamJSON;
import ru.tellevan.android.beam.json.BeamJSONToken;

public class GetNumberAData {
	private final String jsonUrl;
	private final String phoneNoPlus;
	private final String token;
	private final int productId;
	
	/**
	 * Stores the values as given, so callers must pass a usable URL, phone and token themselves.
	 */
	public GetNumberAData(final String jsonUrl, final String phoneNoPlus, final String token, final int productId) {
		this.jsonUrl = jsonUrl;
		this.phoneNoPlus = phoneNoPlus;
		this.token = token;
		this.productId = productId;
	}
	
	/**
	 * Collects every request field from shared sources in one step: the fixed JSON URL, the
	 * product id, the saved token and the phone number kept in preferences.
	 */
	public static GetNumberAData makeData(final Context context) {
		final String jsonUrl = BeamJSON.BEAM_JSON_URL;
		final int productId = BeamJSON.getProductId(context);
		
		final String token = BeamJSONToken.getToken(context);
		final String phoneNoPlus = BeamPreferenceManager.getPhoneNoPlus(context);
		
		return new GetNumberAData(jsonUrl, phoneNoPlus, token, productId);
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
	
	/**
	 * Stores the flag under the key read from resources, through PhonePreferenceManager.
	 */
	public static void setRegistrationRequired(final boolean value, final Context context) {
		final String prefName = context.getString(R.string.pref_beam_registration_required);
		PhonePreferenceManager.putBoolean(prefName, value, context);
	}
	
	/**
	 * Returns true when the flag has never been written, because true is passed as the default.
	 */
	public static boolean isRegistrationRequired(final Context context) {
		final String prefName = context.getString(R.string.pref_beam_registration_required);
		return PhonePreferenceManager.getBoolean(prefName, true, context);
	}
}
