/*
 * Shows a string preference appended straight after the view's layout label. setup reads the key
 * and default from the Setting styleable, captures the label and renders the current value. The
 * value is read through PhonePreferenceManager, and a listener re-renders it when the key changes
 * while the view is attached.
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

public class SettingStringView extends TextView implements SettingView<String>{

	private SharedPreferences sharedPreferences;

	private String defaultValue;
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

	public SettingStringView(Context context) {
		super(context);
		this.context = context;
	}

	public SettingStringView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// setup takes defStyle, but it reads attributes with 0 for both style arguments.
		setup(context, attrs, 0);
	}

	public SettingStringView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setup(context, attrs, defStyle);
	}

	private void setup(Context context, AttributeSet attrs, int defStyle) {
		if (!isInEditMode()) {
			final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Setting, 0, 0);
			
			try {
				id = a.getString(0);
				// Index 2 holds the default string, which is null when absent.
				defaultValue = a.getString(2);

			} finally {
				a.recycle();
			}
			
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			// Label captured before reloadData changes the text, so re-renders don't accumulate.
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
		// No separator is added: "Name: " followed by "Ann" gives "Name: Ann".
		String str = data.length() == 0 ? initialText : initialText + data;
		
		// Empty or whitespace-only values leave the current text untouched, so the empty branch
		// above never reaches setText. A null value throws at length().
		if(data.trim().length() > 0){
			setText(str);
			invalidate();			
		}
	}

	@Override
	public void setToDefault() {
		PhonePreferenceManager.putString(id, defaultValue, context);
		setDataToView(defaultValue);		
	}

	@Override
	public String getData() {
		return PhonePreferenceManager.getString(id, defaultValue, context);
	}

	@Override
	public void storeData() {
		// Writes back what getData returns, with defaultValue as the fallback.
		PhonePreferenceManager.putString(id, getData(), context);
	}

	@Override
	public void reloadData() {
		setDataToView(getData());
	}

}
