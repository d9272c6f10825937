/*
 * Holds the inputs of one getSIPbyDEFBulk request: endpoint URL, the user's own phone number, the
 * list of phones to look up, token and product id. makeForPhones fills everything except the list
 * from app-wide sources. It reads the own phone from the pref_phone_no_plus preference and falls
 * back to an empty string when that preference is unset.
 */
package ru.tellevan.android.beam.json.getSIPbyDEFBulk;

import android.content.Context;

import java.util.List;

import ru.tellevan.android.beam.PhonePreferenceManager;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.json.BeamJSON;
import ru.tellevan.android.beam.json.BeamJSONToken;

public class GetSIPbyDEFBulkData {
  private final String jsonUrl;
  private final String phoneNoPlus;
  private final List<String> phones;
  private final String token;
  private final int productId;

  public GetSIPbyDEFBulkData(String jsonUrl, String phoneNoPlus, List<String> phones, String token, int productId) {
    this.jsonUrl = jsonUrl;
    this.phoneNoPlus = phoneNoPlus;
    // The list reference is stored as given, so later changes to the caller's list are seen by
    // whatever reads getPhones.
    this.phones = phones;
    this.token = token;
    this.productId = productId;
  }

  public static GetSIPbyDEFBulkData makeForPhones (List<String> phones, Context context) {
    String jsonUrl = BeamJSON.BEAM_JSON_URL;
    int productId = BeamJSON.getProductId(context);
    String phoneNoPlus = PhonePreferenceManager.getString(R.string.pref_phone_no_plus, "", context);
    String token = BeamJSONToken.getToken(context);
    return new GetSIPbyDEFBulkData(jsonUrl, phoneNoPlus, phones, token, productId);
  }

  public String getJsonUrl() {
    return jsonUrl;
  }

  public String getPhone() {
    return phoneNoPlus;
  }


  public String getToken() {
    return token;
  }

  public int getProductId() {
    return productId;
  }

  public List<String> getPhones() {
    return phones;
  }
}
