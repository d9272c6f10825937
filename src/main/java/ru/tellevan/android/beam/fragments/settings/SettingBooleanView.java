/*
 * Shows a boolean preference as the selected state of a TextView. Clicking toggles the selection
 * and writes it back through PhonePreferenceManager. A shared-preferences listener re-reads the
 * value when its key changes elsewhere. The key and default come from the Setting styleable in
 * setup, which runs only from the attribute constructors and never in edit mode. The listener is
 * registered on attach and removed on detach.
 */
package ru.tellevan.android.beam.fragments.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import ru.tellevan.android.beam.PhonePreferenceManager;
import ru.tellevan.android.beam.R;

public class SettingBooleanView extends TextView implements SettingView<Boolean> {

	/**
	 * Caps the label height; applied at the end of setup.
	 */
	private static final int MAX_LINES = 3;

	private SharedPreferences sharedPreferences;

	private boolean defaultValue;
	private String id;
	private Context context;

	private SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// The default preferences file holds every setting, so only changes to this view's own
			// key trigger a reload.
			if (key.equals(id)) {
				reloadData();
			}
		}
	};

	public SettingBooleanView(Context context) {
		super(context);
		this.context = context;
	}

	public SettingBooleanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setup(context, attrs);
	}

	public SettingBooleanView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setup(context, attrs);
	}

	private void setup(final Context context, AttributeSet attrs) {
		if (!isInEditMode()) {
			// Index 0 of the Setting styleable is read as the preference key and index 1 as the
			// boolean default, which is false when absent.
			final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Setting, 0, 0);
			try {
				id = a.getString(0);
				defaultValue = a.getBoolean(1, false);
			} finally {
				// Recycled in finally so the TypedArray is returned even if a read throws.
				a.recycle();
			}
			// Syncs the selected state with storage before the click handler can toggle it.
			reloadData();
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The selected state is the value itself: a view showing false becomes
					// selected, and storeData then persists true.
					v.setSelected(!v.isSelected());
					storeData();
				}
			});

			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			setMaxLines(MAX_LINES);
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
	public void setDataToView(Boolean data) {
		// Unboxes the argument, so a null Boolean throws here.
		setSelected(data);
		invalidate();
	}

	@Override
	public void setToDefault() {
		// Persists the default before showing it, so storage and the view agree.
		PhonePreferenceManager.putBoolean(id, defaultValue, context);
		setDataToView(defaultValue);
	}

	@Override
	public Boolean getData() {
		return PhonePreferenceManager.getBoolean(id, defaultValue, context);
	}

	@Override
	public void storeData() {
		PhonePreferenceManager.putBoolean(id, isSelected(), context);
	}

	@Override
	public void reloadData() {
		setSelected(getData());
	}

}
