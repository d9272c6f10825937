/*
 * Stores an integer preference as an index into a string-array resource and shows the chosen
 * string under the view's original label. setup reads the key, default index and array from the
 * Setting styleable, captures the layout text as the label, and renders the current value. While
 * the view is attached, a preferences listener re-renders it when its key changes.
 */
package ru.tellevan.android.beam.fragments.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.tellevan.android.beam.PhonePreferenceManager;
import ru.tellevan.android.beam.R;

public class SettingStringIntView extends TextView implements SettingView<String>{

	private SharedPreferences sharedPreferences;
	
	/**
	 * Options from the array resource that the stored int indexes into; stays null when that
	 * attribute is not set.
	 */
	private String[] values;
	private Integer defaultValue;
	private String id;
	private String initialText;
	private Context context;
	
	private SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if (key.equals(id)) {
				reloadData();
			}
		}
	};

	public SettingStringIntView(Context context) {
		super(context);
		this.context = context;
	}

	public SettingStringIntView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setup(context, attrs);
	}

	public SettingStringIntView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setup(context, attrs);
	}

	private void setup(Context context, AttributeSet attrs) {
		if (!isInEditMode()) {
			final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Setting, 0, 0);
			
			try {
				id = a.getString(0);
				// Index 3 holds the default position, -1 when absent.
				defaultValue = a.getInt(3, -1);
				// Index 4 holds the array resource id; -1 means none was given.
				int valuesId = a.getResourceId(4, -1);
				if(valuesId != -1){
					values  = context.getResources().getStringArray(valuesId);
				}

			} finally {
				a.recycle();
			}
			
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			// Captured before reloadData replaces the text, so each render starts from the
			// original label instead of stacking values.
			initialText = getText().toString();
			reloadData();
		}
		
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!isInEditMode()) {
			sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (!isInEditMode()) {
			sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
		}
	}

	@Override
	public void setDataToView(String data) {
		// Empty data shows the label alone; otherwise the label, a newline and the value, so
		// "Theme" with "Dark" gives "Theme\nDark".
		setText(data.length() == 0 ? initialText : initialText + "\n" + data);
		invalidate();
	}

	@Override
	public void setToDefault() {
		PhonePreferenceManager.putInt(id, defaultValue, context);
		// defaultValue is used directly as an array index and must fall inside values.
		setDataToView(values[defaultValue]);		
	}

	@Override
	public String getData() {
		// The stored int picks the string: a stored 2 with a three-item array returns values[2],
		// and an index out of range throws ArrayIndexOutOfBoundsException.
		int id = PhonePreferenceManager.getInt(this.id, defaultValue, context);
		return values[id];
	}

	@Override
	public void storeData() {
		// No UI input is involved: it writes back the index it reads, with defaultValue as the
		// fallback.
		PhonePreferenceManager.putInt(id, PhonePreferenceManager.getInt(id, defaultValue, context), context);
	}

	@Override
	public void reloadData() {
		setDataToView(getData());
	}

}
