/*
 * Static helpers over DBAdapterForFavoritesAndBeams for the stored beam numbers, each opening its
 * own adapter, doing one call or loop, and closing it again. The batch methods share one open
 * adapter across their loop. The two map builders and removeEmptyBeamNumbers start from
 * getBeamNumbers, so they open the database separately. getBeamDisplayName picks a label by
 * checking, in order, the test number, the device contact for the name, the contact for the stored
 * entry's phone, and finally the phone argument.
 */
package ru.tellevan.android.beam.contacts;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.tellevan.android.beam.TelephoneNumber;
import ru.tellevan.android.beam.db.DBAdapterForFavoritesAndBeams;
import ru.tellevan.android.beam.library.R;

public class BeamNumberManager {
	/**
	 * The input is normalised with TelephoneNumber.uniformNoPlus before the lookup, so phones and
	 * logins are matched in that one form; a null result means no match, which getBeamDisplayName
	 * checks for.
	 */
	public static BeamNumber getBeamNumberFromPhoneOrSip(Context context, String phoneOrSip) {
		DBAdapterForFavoritesAndBeams adapter = new DBAdapterForFavoritesAndBeams(context);
		adapter.open();
		BeamNumber bn = adapter.getBeamNumberFromPhoneOrLogin(TelephoneNumber.uniformNoPlus(phoneOrSip));
		adapter.close();
		return bn;
	}
	
	public static BeamNumber getBeamNumberFromLookUpKey(Context context, String id) {
		DBAdapterForFavoritesAndBeams adapter = new DBAdapterForFavoritesAndBeams(context);
		adapter.open();
		BeamNumber bn = adapter.getBeamNumberFromLookUpKey(id);
		adapter.close();
		return bn;
	}
	
	public static List<BeamNumber> getBeamNumbers(Context context) {
		DBAdapterForFavoritesAndBeams adapter = new DBAdapterForFavoritesAndBeams(context);
		adapter.open();
		List<BeamNumber> bns = adapter.getBeamNumbers();
		adapter.close();
		return bns;
	}
	
	public static void addBeamNumber(Context context, BeamNumber number) {
		DBAdapterForFavoritesAndBeams adapter = new DBAdapterForFavoritesAndBeams(context);
		adapter.open();
		adapter.addBeamPhone(number);	
		adapter.close();
	}
	
	/**
	 * One adapter stays open for the whole list, rather than opening once per item as repeated
	 * addBeamNumber calls would; an empty list still opens and closes it.
	 */
	public static void addBeamNumbers(Context context, List<BeamNumber> numbers){
		DBAdapterForFavoritesAndBeams adapter = new DBAdapterForFavoritesAndBeams(context);
		adapter.open();
		for(BeamNumber beamNumber : numbers) {
			adapter.addBeamPhone(beamNumber);	
		}
		adapter.close();
	}
	
	public static void removeBeamNumber(Context context, String beamNumber) {
		DBAdapterForFavoritesAndBeams adapter = new DBAdapterForFavoritesAndBeams(context);
		adapter.open();
		adapter.deleteBeam(beamNumber);
		adapter.close();
	}
	
	/**
	 * Keys go to deleteBeam unchanged, with none of the normalising done on lookup;
	 * removeEmptyBeamNumbers passes phones here.
	 */
	public static void removeBeamNumbers(Context context, List<String> beamNumbers){
		DBAdapterForFavoritesAndBeams adapter = new DBAdapterForFavoritesAndBeams(context);
		adapter.open();
		for(String beamNumber : beamNumbers) {
			adapter.deleteBeam(beamNumber);
		}
		adapter.close();
	}
	
	public static void removeAllBeamNumbers(Context context){
		DBAdapterForFavoritesAndBeams adapter = new DBAdapterForFavoritesAndBeams(context);
		adapter.open();
		adapter.deleteAllBeamPhone();	
		adapter.close();
	}

	/**
	 * Maps phone to login; if two entries share a phone, the later one in the list wins.
	 */
	public static Map<String, String> getNumberSipMap(Context context) {
		List<BeamNumber> beamNumbers = getBeamNumbers(context);
		Map<String, String> result = new HashMap<String, String>();
		for (BeamNumber beamNumber: beamNumbers) {
			result.put(beamNumber.getPhone(), beamNumber.getLogin());
		}

		return result;
	}
	
	/**
	 * The reverse mapping, login to phone with "+" added, e.g. phone "123" becomes "+123";
	 * duplicate logins keep the last entry.
	 */
	public static Map<String, String> getSipNumberMap(Context context){
		List<BeamNumber> beamNumbers = getBeamNumbers(context);
		Map<String, String> result = new HashMap<String, String>();
		for (BeamNumber beamNumber: beamNumbers) {
			result.put(beamNumber.getLogin(), "+" + beamNumber.getPhone());
		}
		
		return result;
	}

    public static String getBeamDisplayName(Context context, String name, String phone) {
        String testNumber = context.getString(R.string.beam_contact_test_numder);
        return getBeamDisplayName(context, name, phone, R.string.beam_contact_test_contact, testNumber);
    }

    /**
     * The phone serves both as the lookup key and as the final fallback label.
     */
    public static String getBeamDisplayName(Context context, String phone) {
        String testNumber = context.getString(R.string.beam_contact_test_numder);
        return getBeamDisplayName(context, phone, phone, R.string.beam_contact_test_contact, testNumber);
    }

    /**
     * A null context gives ""; otherwise name must be non-null, since name.equals is called on it.
     */
    public static String getBeamDisplayName(Context context, String name, String phone, int testNameStringId, String testNumber){
        String result = "";
        if (context != null) {
            if (name.equals(testNumber)) {
                result = context.getString(testNameStringId);
            } else {
                // This package's ContactsDataLoader gives "" for a number with no contact.
                result = ContactsDataLoader.getDisplayName(name, context);
                if (result == null || result.length() == 0) {
                    // Second try: name is taken as a stored phone or login, and that entry's phone
                    // is looked up among device contacts, which covers a name that is a login.
                    BeamNumber number = getBeamNumberFromPhoneOrSip(context, name);
                    String n = null;
                    if (number != null) {
                        n = ContactsDataLoader.getDisplayName(number.getPhone(), context);
                    }
                    // When neither lookup finds a contact name, the phone argument is used as the
                    // label.
                    result = (n == null || n.length() == 0) ? phone : n;
                }

                // phone may itself be null, so this keeps the return value non-null.
                if (result == null) {
                    result = "";
                }
            }
        }
        return result;
    }

    public static void updateBeamNumbers(Context context) {
        DBAdapterForFavoritesAndBeams adapter = new DBAdapterForFavoritesAndBeams(context);
        adapter.open();
        adapter.updateBeamNumbers();
        adapter.close();
    }

    /**
     * Phones of entries without a login are gathered first and then removed in one batch; when
     * none are found, the second database open is skipped.
     */
    public static void removeEmptyBeamNumbers(Context context) {
        List<BeamNumber> numbers = getBeamNumbers(context);
        List<String> empty = new ArrayList<>();
        for (BeamNumber number : numbers) {
            if (!number.hasLogin())
                empty.add(number.getPhone());
        }
        if (empty.size() > 0)
            removeBeamNumbers(context, empty);
    }
}
