/*
 * Button whose click, touch and long-click handling all go to one ButtonListener built from the
 * properties read from the XML attributes. Outside the layout editor, external listeners and an
 * action table can be added later.
 */
package ru.tellevan.android.beam.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class TextButton extends Button implements ActionAssigning {

	private ButtonProperties mButtonProperties;

	private ButtonListener mExtListener;

	public TextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor nothing is created, so the setters below would fail there with a
		// NullPointerException.
		if(!isInEditMode()) {
			mButtonProperties = new ButtonProperties(context, attrs);
			mExtListener = new ButtonListener(mButtonProperties);
			setOnClickListener(mExtListener);
			setOnTouchListener(mExtListener);
			setOnLongClickListener(mExtListener);
		}
	}

	public void setExternalClickListener(View.OnClickListener e) {
		mExtListener.setExternalClickListener(e);
	}

	public void setExternalLongClickListener(View.OnLongClickListener e) {
		mExtListener.setExternalLongClickListener(e);   
	}

	@Override
	public void setActionTable(ActionTable actionTable) {
		// Stored on the same properties object the listener was built with.
		mButtonProperties.setmActionTable(actionTable);
	}
}
