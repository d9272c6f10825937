/*
 * Static UI helpers: building a Calendar from a timestamp, resolving theme attributes against the
 * style chosen in preferences, and hiding the soft keyboard.
 */
package ru.tellevan.android.beam.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Calendar;

import ru.tellevan.android.beam.PhonePreferenceManager;
import ru.tellevan.android.beam.R;

public class Utils {
	
	public static Calendar calendarFromTime(final long time) {
		// Uses the default time zone and locale.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c;
	}
	
	public static int getColorByAttributeName(Context context, int attrName) {
		// Resources.getColor throws if the attribute resolves to no resource id.
		return context.getResources().getColor(getAttributeIdForCurrentTheme(context, attrName));
	}
	
	/**
	 * Resolves against the preference-selected style, not the context's applied theme. Returns 0
	 * when the attribute is not set there.
	 */
	public static int getAttributeIdForCurrentTheme(Context context, int attrName) {
		TypedArray a = context.getTheme().obtainStyledAttributes(getCurrentTheme(context), new int[] { attrName }); 
		int id = a.getResourceId(0, 0);
		// The TypedArray must be recycled after reading.
		a.recycle();
		return id;
	}
	
	public static int getCurrentTheme(Context context) {
		return getThemeByIndex(PhonePreferenceManager.getCurrentTheme(context));
	}

    public static final int[] themes = {R.style.Beam_Light, R.style.Beam_Light};

    private static int getThemeByIndex(int i) {
		// The stored index must be 0 or 1, or an ArrayIndexOutOfBoundsException is thrown.
		return themes[i];
	}
	
	public static void removeKeyboard(EditText et, Activity activity) {
		// Does nothing if either argument is null.
		if (et != null && activity != null) {
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
	}

}
