/*
 * Holds an immutable position, selection start and mode, with three mode constants defined for the
 * mode field.
 */
package ru.tellevan.android.beam;

public class FilterResult {
	
	final static int NO_RESULT_MODE = 0;
	final static int NAME_RESULT_MODE = 1;
	final static int PHONE_RESULT_MODE = 2;

	final int selectionStart;
	final int position;
	final int mode;
	
	FilterResult(int position, int selectionStart, int mode)
	{
		this.position = position;
		this.selectionStart = selectionStart;
		this.mode = mode;
	}

	public int getPosition() {
		return position;
	}

	public int getSelectionStart() {
		return selectionStart;
	}

	public int getMode() {
		return mode;
	}

}
