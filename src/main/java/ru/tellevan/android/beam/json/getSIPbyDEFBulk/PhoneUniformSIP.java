/*
 * Pairs an original phone string with its normalized form and the SIP address found for it in a
 * bulk lookup. Static helpers filter a list down to the entries that have a SIP. Other helpers map
 * a list through PhoneUniformSIPGetData into BeamNumber objects, original phones or normalized
 * phones, each keeping the input order and size.
 */
package ru.tellevan.android.beam.json.getSIPbyDEFBulk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.tellevan.android.beam.Operation;
import ru.tellevan.android.beam.SupportForContactAPIClass;
import ru.tellevan.android.beam.contacts.BeamNumber;

public class PhoneUniformSIP {
  private final String phone;
  private final String uniformNoPlus;
  private final String sip;

  public PhoneUniformSIP(String phone, String uniformNoPlus, String sip) {
    this.phone = phone;
    this.uniformNoPlus = uniformNoPlus;
    this.sip = sip;
  }

  public String getPhone() {
    return phone;
  }

  public String getUniformNoPlus() {
    return uniformNoPlus;
  }

  public String getSip() {
    return sip;
  }

  /**
   * An empty SIP, which GetSIPbyDEFBulkTask stores for numbers the server did not resolve, counts
   * the same as null.
   */
  public boolean hasSip() {
    return sip != null && sip.length() > 0;
  }

  /**
   * The contact lookup uses the original phone, while the BeamNumber gets the normalized number. A
   * phone with no matching contact gets an empty lookup key. A new SupportForContactAPIClass is
   * created per call, so mapping a list through getBeamNumbers creates one per entry.
   */
  public BeamNumber getBeamNumber(Context context, long date) {
    SupportForContactAPIClass mContact = new SupportForContactAPIClass(context);
    String lookUpKey = mContact.getContactLookUpKeyFromPhoneNumber(phone);
    if (lookUpKey == null)
      lookUpKey = "";

    return new BeamNumber(uniformNoPlus, sip, date, lookUpKey);
  }

  /**
   * Returns a new list that keeps the entries in their original order and leaves the input list
   * unchanged.
   */
  public static List<PhoneUniformSIP> sipOnly(List<PhoneUniformSIP> phoneUniformSIPs) {
    List<PhoneUniformSIP> result = new ArrayList<PhoneUniformSIP>();
    for (PhoneUniformSIP phoneUniformSIP : phoneUniformSIPs) {
      if (phoneUniformSIP.hasSip())
        result.add(phoneUniformSIP);
    }
    return result;
  }

  public static List<BeamNumber> getBeamNumbers(final Context context, List<PhoneUniformSIP> phoneUniformSIPs, final long date) {
    Operation<BeamNumber, PhoneUniformSIP> operation = new Operation<BeamNumber, PhoneUniformSIP>() {
      @Override
      public BeamNumber calculate(PhoneUniformSIP data) {
        return data.getBeamNumber(context, date);
      }
    };
    return new PhoneUniformSIPGetData<BeamNumber>(operation).getData(phoneUniformSIPs);
  }

  public static List<String> getNumbers(List<PhoneUniformSIP> phoneUniformSIPs) {
    Operation<String, PhoneUniformSIP> operation = new Operation<String, PhoneUniformSIP>() {
      @Override
      public String calculate(PhoneUniformSIP data) {
        return data.getPhone();
      }
    };
    return new PhoneUniformSIPGetData<String>(operation).getData(phoneUniformSIPs);
  }

  public static List<String> getUniformNumbers(List<PhoneUniformSIP> phoneUniformSIPs) {
    Operation<String, PhoneUniformSIP> operation = new Operation<String, PhoneUniformSIP>() {
      @Override
      public String calculate(PhoneUniformSIP data) {
        return data.getUniformNoPlus();
      }
    };
    return new PhoneUniformSIPGetData<String>(operation).getData(phoneUniformSIPs);
  }
}
