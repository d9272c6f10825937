/*
 * Static helpers linking the settings screens to stored preferences. They build request payloads
 * for the email and number-update calls from the stored phone number, token and product id. They
 * also build BeamDialogData for the choice dialogs and write the selected values under
 * PhonePreferenceManager keys. No state is kept between calls.
 */
package ru.tellevan.android.beam.fragments.settings;

import android.content.Context;

import ru.tellevan.android.beam.BeamPreferenceManager;
import ru.tellevan.android.beam.PhonePreferenceManager;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.json.BeamJSON;
import ru.tellevan.android.beam.json.BeamJSONToken;
import ru.tellevan.android.beam.json.NumberType;
import ru.tellevan.android.beam.json.updateANumber.BeamUpdateANumberData;
import ru.tellevan.android.beam.json.updateEmail.BeamUpdateEmailData;
import ru.tellevan.android.beam.ui.BeamDialogClickListener;
import ru.tellevan.android.beam.ui.BeamDialogData;

public class SettingsData {

	public static BeamUpdateANumberData getBeamUpdateANumberData(Context context, NumberType numberType){
		String jsonUrl = BeamJSON.BEAM_JSON_URL;
		// Phone number from pref_phone_no_plus, with "" as the fallback; both request builders
		// read it the same way.
		String phoneNumber = PhonePreferenceManager.getString(R.string.pref_phone_no_plus, "", context);
		String token = BeamJSONToken.getToken(context);
		int productId = BeamJSON.getProductId(context);
		
		BeamUpdateANumberData sendData = new BeamUpdateANumberData(jsonUrl, phoneNumber, numberType, token, productId);
		
		return sendData;
	}
	
	public static BeamUpdateEmailData getBeamUpdateEmailData(Context context, String email){
		String jsonUrl = BeamJSON.BEAM_JSON_URL;
		String phoneNumber = PhonePreferenceManager.getString(R.string.pref_phone_no_plus, "", context);
		String token = BeamJSONToken.getToken(context);
		int productId = BeamJSON.getProductId(context);
		
		BeamUpdateEmailData sendData = new BeamUpdateEmailData(jsonUrl, phoneNumber, email, token, productId);
		
		return sendData;
	}
	
	public static void putNumberToMakeCalls(Context context, int id){
		// id indexes the array from getUserNumbers, and an index out of range throws
		// ArrayIndexOutOfBoundsException.
		PhonePreferenceManager.putString(R.string.pref_number_to_make_calls, BeamPreferenceManager.getUserNumbers(context)[id], context);
	}
	
	public static String[] getThemeNames(Context context){				
		return context.getResources().getStringArray(R.array.themes);								
	}
	
	/**
	 * Возвращает данные диалога для выбора номера, с которого нужно звонить
	 */
	public static BeamDialogData getNumberToMakeCallsData(Context context, BeamDialogClickListener clickListener){
		String title = context.getString(R.string.beam_pref_number_to_make_calls);
		// The same array that putNumberToMakeCalls indexes, so a chosen position maps to the same
		// number.
		String[] elements = BeamPreferenceManager.getUserNumbers(context);
		
		BeamDialogData displayedNumberDialogData = new BeamDialogData(title, "", elements, clickListener, true);
		
		return displayedNumberDialogData;
	}
	

	
	/**
	 * Возвращает данные диалога для выбора темы оформления
	 */
	public static BeamDialogData getThemeData(Context context, BeamDialogClickListener clickListener){
		String themeTitle = context.getString(R.string.beam_pref_theme);
		// Names from R.array.themes; saveThemeId stores a position as an int, not the name.
		String[] themeElements = getThemeNames(context);
		BeamDialogData themeDialogData = new BeamDialogData(themeTitle, "", themeElements, clickListener, true);
		
		return themeDialogData;
	}
	
	public static BeamDialogData getPrefixData(Context context, BeamDialogClickListener clickListener){
		String prefiixTitle = context.getString(R.string.beam_pref_international_prefix);;
		// Fixed two-entry list; savePrefixRule stores an int position rather than the prefix text.
		String[] prefixElements = {"00", "810"};
		BeamDialogData prefixDialogData = new BeamDialogData(prefiixTitle, "", prefixElements, clickListener, true);
		
		return prefixDialogData;
	}
	
	public static void saveThemeId(Context context, int id){
		PhonePreferenceManager.putInt(R.string.pref_theme, id, context);
	}
	
	public static void savePrefixRule(Context context, int id){
		PhonePreferenceManager.putInt(R.string.pref_prefix_rule, id, context);
	}
	
	public static void saveNumberToMakeCallsFrom(Context context, String number){
		PhonePreferenceManager.putString(R.string.pref_number_to_make_calls, number, context);
	}
	
	public static void saveEmail(Context context, String email){
		PhonePreferenceManager.putString(R.string.pref_email_details, email, context);
	}
	
	/**
	 * Falls back to "", so the email field starts empty and its save button disabled.
	 */
	public static CharSequence getDetalisationEmail(Context context) {
		return PhonePreferenceManager.getString(R.string.pref_email_details, "", context);
	}

	/**
	 * Writes the same key as saveEmail; SettingEmailFragment calls this one after a successful
	 * update.
	 */
	public static void setDetalisationEmail(Context context, String email) {
		PhonePreferenceManager.putString(R.string.pref_email_details, email, context);
	}
}
