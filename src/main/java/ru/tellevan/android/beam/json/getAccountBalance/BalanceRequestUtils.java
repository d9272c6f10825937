/*
 * Assembles balance request data from stored state: the phone number from BeamPreferenceManager,
 * the token from BeamJSONToken, the fixed BEAM_JSON_URL and the product id for the context. It can
 * also wrap that data in an Event.
 */
package ru.tellevan.android.beam.json.getAccountBalance;

import android.content.Context;

import ru.tellevan.android.beam.BeamPreferenceManager;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.json.BeamJSON;
import ru.tellevan.android.beam.json.BeamJSONToken;

public class BalanceRequestUtils {

	public static Event<GetAccountBalanceData> getBalanceRequestEvent(
			Context context) {
		GetAccountBalanceData getAccountBalanceData = getBalanceRequestData(context);
		return new Event<GetAccountBalanceData>(getAccountBalanceData) ;
	}

	public static GetAccountBalanceData getBalanceRequestData(
			Context context) {
		String phoneNoPlus = BeamPreferenceManager.getPhoneNoPlus(context);
		String token = BeamJSONToken.getToken(context);
		String jsonUrl = BeamJSON.BEAM_JSON_URL;
		int productId = BeamJSON.getProductId(context);
		// Argument order is URL first, then phone and token, unlike AccountDataRequestData, which
		// takes the URL third.
		GetAccountBalanceData data = new GetAccountBalanceData(jsonUrl,
				phoneNoPlus, token, productId);
		return data ;
	}

}
