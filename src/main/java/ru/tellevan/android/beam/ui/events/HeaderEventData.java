/*
 * Carries one header event: a fragment id plus exactly one of a button id, a search string or a
 * context menu item, the others left null. The static factories pick which field is set, and
 * receivers check isButtonClickedData, isSearchRequestData or contextMenuClicked to tell the kind
 * before reading the matching getter.
 */
package ru.tellevan.android.beam.ui.events;

public class HeaderEventData {
	private int fragmentId;
	private Integer buttonClicked;
	private String searchRequest;
	private Integer contextMenuClicked;
	
	/**
	 * Stored as the fragment id by the factory overloads that take none, so getFragmentId returns
	 * -1 for them.
	 */
	public final static int DEFAULT_BUTTON_ID = -1;
	
	public HeaderEventData(int fragmentId, Integer buttonClicked, String searchRequest, Integer contextMenuClicked) {
		this.fragmentId = fragmentId;
		this.buttonClicked = buttonClicked;
		this.searchRequest = searchRequest;
		this.contextMenuClicked = contextMenuClicked;
	}

	public static HeaderEventData getButtonEvent(int fragmentId, int id) {
		return new HeaderEventData(fragmentId, id, null, null);
	}
	
	public static HeaderEventData getSearchEvent(int fragmentId, String search) {
		return new HeaderEventData(fragmentId, null, search, null);
	}
	
	public static HeaderEventData getContextMenuClickEvent(int fragmentId, int contextMenuItem) {
		return new HeaderEventData(fragmentId, null, null, contextMenuItem);
	}
	
	public static HeaderEventData getButtonEvent(int id) {
		return new HeaderEventData(DEFAULT_BUTTON_ID, id, null, null);
	}
	
	public static HeaderEventData getSearchEvent(String search) {
		return new HeaderEventData(DEFAULT_BUTTON_ID, null, search, null);
	}
	
	public static HeaderEventData getContextMenuClickEvent(int contextMenuItem) {
		return new HeaderEventData(DEFAULT_BUTTON_ID, null, null, contextMenuItem);
	}
	
	public int getFragmentId() {
		return fragmentId;
	}
	
	public boolean isButtonClickedData() {
		return buttonClicked != null;
	}
	
	public Integer getButtonId() {
		return buttonClicked;
	}
	
	/**
	 * Only null is tested, so an empty search string still counts as a search event.
	 */
	public boolean isSearchRequestData() {
		return searchRequest != null;
	}
	
	public String getSearchString() {
		return searchRequest;
	}
	
	public boolean contextMenuClicked() {
		return contextMenuClicked != null;
	}
	
	public Integer getContextMenuClickedButton() {
		return contextMenuClicked;
	}
}
