/*
 * Holds the inputs of one getSIPbyDEF request as immutable fields: endpoint URL, phone number,
 * token and product id. makeData fills the URL, product id and token from app-wide sources, so
 * callers pass only the phone and a Context. The class also reads and writes a
 * registration-required flag in phone preferences, separate from the request fields.
 */
package ru.tellevan.android.beam.json.getSIPbyDEF;

import android.content.Context;

import ru.tellevan.android.beam.PhonePreferenceManager;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.json.BeamJSON;
import ru.tellevan.android.beam.json.BeamJSONToken;

public class GetSIPbyDEFData {
  private final String jsonUrl;
  private final String phoneNoPlus;
  private final String token;
  private final int productId;

  public GetSIPbyDEFData(String jsonUrl, String phoneNoPlus, String token, int productId) {
    this.jsonUrl = jsonUrl;
    this.phoneNoPlus = phoneNoPlus;
    this.token = token;
    this.productId = productId;
  }

  public static GetSIPbyDEFData makeData(String phoneNoPlus, Context context) {
    String jsonUrl = BeamJSON.BEAM_JSON_URL;
    int productId = BeamJSON.getProductId(context);
    String token = BeamJSONToken.getToken(context);
    return new GetSIPbyDEFData(jsonUrl, phoneNoPlus, token, productId);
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

  public static void setRegistrationRequired(boolean required, Context context) {
    String key = context.getString(R.string.pref_beam_registration_required);
    PhonePreferenceManager.putBoolean(key, required, context);
  }

  /**
   * Both methods resolve the same string resource as the key, so a value written by
   * setRegistrationRequired is what this method reads. If nothing has been stored yet, the flag
   * reads as true.
   */
  public static boolean isRegistrationRequired(Context context) {
    String key = context.getString(R.string.pref_beam_registration_required);
    return PhonePreferenceManager.getBoolean(key, true, context);
  }
}
