/*
 * Inflates one of two numpad layouts, choosing the DTMF variant when the XML attribute isDTMF
 * equals "true". setActionTable passes the table to every ActionAssigning leaf found anywhere in
 * the inflated tree. The table is not stored, so views added later are not reached.
 */
package ru.tellevan.android.beam.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collection;

import ru.tellevan.android.beam.R;

public class Numpad extends LinearLayout implements ActionAssigning
{
	public Numpad(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// Read through a raw namespace string, so a missing attribute gives null and therefore
		// false.
		String dtmfAttribute = attrs.getAttributeValue("http://schemas.android.com/apk/res/ru.tellevan.android.mttphone", "isDTMF");
		boolean isDTMF = dtmfAttribute == null? false: dtmfAttribute.equals("true");
		
		int currentLayout = isDTMF? R.layout.numpad_dtmf_light: R.layout.numpad_light;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(currentLayout, this);
		
		setLongClickable(true);
	}
	
	public void setActionTable(ActionTable actionTable)
	{
		for(ActionAssigning v: retrieveChildren(this))
			v.setActionTable(actionTable);
	}

	/**
	 * Depth-first: a ViewGroup is only recursed into and is never added itself, even if it
	 * implements ActionAssigning.
	 */
	private Collection<ActionAssigning> retrieveChildren(ViewGroup view)
	{
		Collection<ActionAssigning> actionAssigningViews = new ArrayList<ActionAssigning>();
		
		for(int i = 0; i < view.getChildCount(); i++)
		{
			View v = view.getChildAt(i);
			if(v instanceof ViewGroup)
				actionAssigningViews.addAll(retrieveChildren((ViewGroup) v));
			else if(v instanceof ActionAssigning)
				actionAssigningViews.add((ActionAssigning) v);
		}
		
		return actionAssigningViews;
	}
}
