/*
 * Keeps one saved ListView scroll state for each side of a TwoButtonTab, and which side was last
 * active, so one list shared by both sides can return to where each side left off. Callers save
 * the state before the list's contents are swapped and restore it afterwards. Restoring also
 * reselects the remembered side.
 */
package ru.tellevan.android.beam.fragments.contacts.adds;

import android.os.Parcelable;
import android.widget.ListView;

public class StateListPosition {

	private Parcelable leftListViewState;
	private Parcelable rightListViewState;
	private boolean isLeftButtonActive = true;
	
	public void saveListViewState(ListView mListView, TwoButtonTab tab){
		if(mListView != null){
			if(tab.isLeftButtonSelected()){
				leftListViewState = mListView.onSaveInstanceState();
			}else if(tab.isRightButtonSelected()){
				rightListViewState = mListView.onSaveInstanceState();
			}
			isLeftButtonActive = tab.isLeftButtonSelected();
		}
	}
	
	/**
	 * If neither button is selected, no slot is written, but the active flag still becomes false.
	 */
	public void saveBackwardListViewState(ListView mListView, TwoButtonTab tab){
		//saving state into the slot of the other tab
		if(mListView != null){
			if(tab.isRightButtonSelected()){
				leftListViewState = mListView.onSaveInstanceState();
			}else if(tab.isLeftButtonSelected()){
				rightListViewState = mListView.onSaveInstanceState();
			}
			isLeftButtonActive = tab.isLeftButtonSelected();
		}
	}
	
	/**
	 * A state is applied only when the selected side has one saved; a null slot leaves the list
	 * unchanged. The remembered side is then reselected, and it can differ from the side whose
	 * state was just applied.
	 */
	public void restoreListViewState(ListView mListView, TwoButtonTab tab){
		if(mListView != null){
			if(tab.isLeftButtonSelected() && leftListViewState != null){
				mListView.onRestoreInstanceState(leftListViewState);
			}else if(tab.isRightButtonSelected() && rightListViewState != null){
				mListView.onRestoreInstanceState(rightListViewState);
			}
			if(isLeftButtonActive){
				tab.setSelectedLeftButton();
			}else{
				tab.setSelectedRightButton();
			}
			
		}
	}
}
