/*
 * Compound view that inflates a two-button layout under a fixed theme and works as a two-way
 * toggle, with exactly one button selected at a time, starting with the left. Clicks and the
 * setSelected methods both go through changeButtonTabs, which swaps the selected flags and the
 * backgrounds. Only clicks also notify the registered OnClickTwoTabListener. The selected flags
 * are what StateListPosition reads to pick a slot.
 */
package ru.tellevan.android.beam.fragments.contacts.adds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import ru.tellevan.android.beam.R;

public class TwoButtonTab extends LinearLayout {
	
	private Button leftButton;
	private Button rightButton;
	
	private OnClickTwoTabListener listener;

	public TwoButtonTab(Context context) {
		super(context);
		setup(context);
	}
	
	public TwoButtonTab(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		setup(context);
	}
	
	public TwoButtonTab(Context context, AttributeSet attributeSet,  int defStyle) {
		super(context, attributeSet, defStyle);
		setup(context);
	}
	
	/**
	 * All three constructors end here. The buttons can only be found after inflation, because the
	 * layout is attached to this view (attachToRoot is true).
	 */
	private void setup(Context context){
		final Context themedContext = new ContextThemeWrapper(context, R.style.Beam_Light);
		LayoutInflater mInflater = (LayoutInflater) themedContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.beam_two_button_tab, this, true);
		
		leftButton = (Button)findViewById(R.id.beam_button_left);
		leftButton.setSelected(true);
		leftButton.setOnClickListener(clickLeftButtonListener);
		rightButton = (Button)findViewById(R.id.beam_button_right);
		rightButton.setSelected(false);
		rightButton.setOnClickListener(clickRightButtonListener);
	}
	
	/**
	 * Only one listener is held. A later call replaces it, and null stops notifications.
	 */
	public void setOnClickTwoTabListener(OnClickTwoTabListener listener){
		this.listener = listener;
	}
	
	public boolean isLeftButtonSelected(){
		return leftButton.isSelected();
	}
	
	public boolean isRightButtonSelected(){
		return rightButton.isSelected();
	}
	
	/**
	 * Selecting a side from code does not notify the listener, unlike a click.
	 */
	public void setSelectedLeftButton(){
		changeButtonTabs(leftButton, rightButton, true);
	}
	
	public void setSelectedRightButton(){
		changeButtonTabs(rightButton, leftButton, false);
	}
	
	private OnClickListener clickLeftButtonListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			changeButtonTabs(leftButton, rightButton, true);
			if(listener != null){
				listener.onLeftClick(v);
			}
		}
	};
	
	private OnClickListener clickRightButtonListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			changeButtonTabs(rightButton, leftButton, false);
			if(listener != null){
				listener.onRightClick(v);
			}
		}
	};
	
	/**
	 * The act flag only picks the passive button's background: the mirrored push background when
	 * the right button is active, and the plain one when the left is.
	 */
	private void changeButtonTabs(Button mActive, Button mPassive, boolean act){

		mActive.setSelected(true);
		mPassive.setSelected(false);
		
		mActive.setBackgroundResource(R.drawable.beam_background_active);
		if(act){
			mPassive.setBackgroundResource(R.drawable.beam_background_push);
		}else{
			mPassive.setBackgroundResource(R.drawable.beam_background_push_mirror);
		}
	}
}
