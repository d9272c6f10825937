/*
 * Pairs a history item with an int type, either TO_DETAIL_STORY or TO_STORY as defined here; the
 * constructor does not check the type value.
 */
package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.fragments.history.BeamHistoryItem;

public class HistoryEventData {
	public static final int TO_DETAIL_STORY = 1000712;
	public static final int TO_STORY = 1000713;
	
	private final BeamHistoryItem item;
	private final int type;
	
	public HistoryEventData(BeamHistoryItem item, int type) {
		this.item = item;
		this.type = type;
	}
	
	public BeamHistoryItem getHistoryItem() {
		return this.item;
	}
	
	public int getType() {
		return type;
	}
}
