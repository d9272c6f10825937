/*
 * Text view that reports a validation error unless it is in the selected state.
 */
package ru.tellevan.android.beam.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.tellevan.android.beam.ui.checkable.ErrorCheckable;

public class TextViewCheckable extends TextView implements ErrorCheckable {

	private String errorMessage;

	public TextViewCheckable(Context context) {
		super(context);
	}

	public TextViewCheckable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewCheckable(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	public String getError() {
		// Returns an empty string while selected. Otherwise it returns the stored message, which
		// is null until setErrorMessage is called.
		return isSelected() ? "" : errorMessage;
	}

}
