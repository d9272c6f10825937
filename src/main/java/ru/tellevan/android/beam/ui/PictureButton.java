/*
 * An ImageButton that routes its click, touch and long-click events to a single ButtonListener
 * built around ButtonProperties read from the layout attributes. External listeners and the action
 * table are handed to those two objects. In layout-editor mode neither object is created, so the
 * setters here must not be called there.
 */
package ru.tellevan.android.beam.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class PictureButton extends ImageButton implements ActionAssigning
{	
	private ButtonListener mExtListener;
	private ButtonProperties mButtonProperties;
	
	public PictureButton(Context context, AttributeSet attrs)
	{
		super(context,attrs);
		
		if (!isInEditMode()) {
		
			mButtonProperties=new ButtonProperties(context,attrs);
			
			mExtListener=new ButtonListener(mButtonProperties);
			
			setOnClickListener(mExtListener);
			setOnTouchListener(mExtListener);
			setOnLongClickListener(mExtListener);
		}
	}
	public void setExternalClickListener(View.OnClickListener e)
	{
		mExtListener.setExternalClickListener(e);
	}
	public void setExternalLongClickListener(View.OnLongClickListener e)
	{
		mExtListener.setExternalLongClickListener(e);
	}
	
	@Override
	public void setActionTable(ActionTable actionTable)
	{
		mButtonProperties.setmActionTable(actionTable);
	}
	
	public void onClick(View v) {
		mExtListener.onClick(v);
	}
	/**
	 * Runs the listener's click handling directly, without performClick.
	 */
	public void click() {
		onClick(this);
	}
}
