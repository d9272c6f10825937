/*
 * Shows a string preference on a second line under the layout label, styled with spans. The value
 * is scaled to 0.8, set non-bold and tinted with an alpha-adjusted copy of the text color. setup
 * reads the key, default and text color from the Setting styleable, captures the label and renders
 * the current value. A preferences listener re-renders the view on key changes while it is
 * attached.
 */
package ru.tellevan.android.beam.fragments.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.tellevan.android.beam.PhonePreferenceManager;
import ru.tellevan.android.beam.R;

public class SettingStringViewBeam extends TextView implements SettingView<String>{

	private SharedPreferences sharedPreferences;

	private String defaultValue;
	private String id;
	private String initialText;
	private Context context;
	
	/**
	 * Base color resolved in setup; setDataToView derives the value's tint from it.
	 */
	private int textColor;
	
	private SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if (key.equals(id)) {
				reloadData();
			}
		}
	};

	public SettingStringViewBeam(Context context) {
		super(context);
		this.context = context;
	}

	public SettingStringViewBeam(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setup(context, attrs, 0);
	}

	public SettingStringViewBeam(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setup(context, attrs, defStyle);
	}

	private void setup(Context context, AttributeSet attrs, int defStyle) {
		if (!isInEditMode()) {
			final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Setting, 0, 0);
			
			try {
				id = a.getString(0);
				defaultValue = a.getString(2);
				
				// Read before recycle, because getTextColor consumes the TypedArray.
				this.textColor = getTextColor(context, a, defStyle);

			} finally {
				a.recycle();
			}
			
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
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
		String str = data.length() == 0 ? initialText : initialText + "\n" + data;
		// Empty or whitespace-only values skip rendering and styling; the current text stays.
		if(data.trim().length() > 0){
			// SPANNABLE makes getText() return a Spannable, which the cast below depends on.
			setText(str, BufferType.SPANNABLE);
			
			// The spans skip the label and newline: label "Theme" (5 chars) with "Dark" covers 6
			// to 10, only the value.
			int startSpanPos = initialText.length() + 1;
			int endSpanPos = initialText.length() + 1 + data.length();
			Spannable str1 = (Spannable) getText();
			
			// Copy of textColor with its alpha set through setColorAlpha with 80, used for the
			// value span only.
			int textColorAlpha = SettingsUtils.setColorAlpha(textColor, 80);
			
			SettingsUtils.setTextScaleSpan(str1, (float) 0.8, startSpanPos, endSpanPos);
			SettingsUtils.setBoldTextSpan(str1, false, startSpanPos, endSpanPos);
			SettingsUtils.setTextColorSpan(str1, textColorAlpha, startSpanPos, endSpanPos);
			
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
