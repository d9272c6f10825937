/*
 * Describes how the header should be laid out: which buttons to show, a title label, context menu
 * entries, and a delete mode with its label and item count. Each static factory fills one
 * combination and leaves the rest null, and the has and is methods let the receiver skip what was
 * not set. Lists are stored as passed in and returned without copying.
 */
package ru.tellevan.android.beam.ui.events;

import java.util.ArrayList;
import java.util.List;

public class HeaderSetupEventData {	
	/**
	 * Button ids placed in the buttonIds list; getBackLabelData and getMenuLabelData each build a
	 * one-element list from BACK_BUTTON_ID or LEFT_MENU_BUTTON_ID.
	 */
	public final static int CALL_BUTTON_ID = 0;
	public final static int SEARCH_BUTTON_ID = 1;
	public final static int ADD_CONTACT_BUTTON_ID = 2;
	public final static int FAVE_BUTTON_ID = 3;
	public final static int MENU_BUTTON_ID = 4;
	public final static int TRASH_BUTTON_ID = 5;
	public final static int BACK_BUTTON_ID = 6;
	public final static int LEFT_MENU_BUTTON_ID = 7;
	public final static int CHAT_BUTTON_ID = 8;
	
	private final String deleteLabel;
	private final List<Integer> buttonIds;
	/**
	 * Boxed so factories may leave it null; isDeleteInit reads null as false, so getBackLabelData
	 * and getMenuLabelData behave like getTitleData's explicit false.
	 */
	private final Boolean deleteInit;
	private final List<String> contextMenuItems;
	private final String label;
	private final Integer deleteItemCount;
	private final String searchString;
	
	/**
	 * Only this constructor can set searchString; every factory passes null for it.
	 */
	public HeaderSetupEventData(String deleteLabel, List<Integer> buttonIds, Boolean deleteInit, List<String> contextMenuItems, String label,
			Integer deleteItemCount, String searchString) {
		this.deleteLabel = deleteLabel;
		this.buttonIds = buttonIds;
		this.deleteInit = deleteInit;
		this.contextMenuItems = contextMenuItems;
		this.label = label;
		this.deleteItemCount = deleteItemCount;
		this.searchString = searchString;
	}
	
	public static HeaderSetupEventData getButtonsSwitchData(List<Integer> buttons, List<String> contextMenuItems, String label) {
		return new HeaderSetupEventData(null, buttons, false, contextMenuItems, label, null, null);
	}
	
	public static HeaderSetupEventData getDeleteInitData(String deleteLabel, int deleteItemCount) {
		return new HeaderSetupEventData(deleteLabel, null, true, null, null, deleteItemCount, null);
	}
	
	public static HeaderSetupEventData getDeleteInitData(String deleteLabel, List<Integer> buttons, int deleteItemCount) {
		return new HeaderSetupEventData(deleteLabel, buttons, true, null, null, deleteItemCount, null);
	}
	
	public static HeaderSetupEventData getBackLabelData(String label) {
		List<Integer> buttons = new ArrayList<Integer>();
		buttons.add(BACK_BUTTON_ID);
		return new HeaderSetupEventData(null, buttons, null, null, label, null, null);
	}
	
	public static HeaderSetupEventData getMenuLabelData(String label) {
		List<Integer> buttons = new ArrayList<Integer>();
		buttons.add(LEFT_MENU_BUTTON_ID);
		return new HeaderSetupEventData(null, buttons, null, null, label, null, null);
	}
	
	public static HeaderSetupEventData getTitleData(String label) {
		return new HeaderSetupEventData(null, null, false, null, label, null, null);
	}
	
	public boolean hasDeleteLabel() {
		return deleteLabel != null;
	}
	
	public String getDeleteLabel() {
		return deleteLabel;
	}
	
	public boolean hasLabel() {
		return label != null;
	}
	
	public String getLabel() {
		return label;
	}
	
	public boolean hasDeleteItemCount() {
		return deleteItemCount != null;
	}
	
	public Integer getDeleteItemCount() {
		return deleteItemCount;
	}
	
	/**
	 * Unlike hasLabel and hasDeleteLabel, which test only for null, this, hasContextMenuItems and
	 * hasSearchString also reject empty values, so an empty list or string reads as absent.
	 */
	public boolean hasButtons() {
		return buttonIds != null && buttonIds.size() > 0;
	}
	
	public List<Integer> getButtons() {
		return buttonIds;
	}
	
	public boolean isDeleteInit() {
		return deleteInit == null ? false : deleteInit;
	}
	
	public boolean hasContextMenuItems() {
		return contextMenuItems != null && contextMenuItems.size() > 0;
	}
	
	public List<String> getContextMenuItems() {
		return contextMenuItems;
	}
	
	public boolean hasSearchString() {
		return searchString != null && searchString.length() > 0;
	}
	
	public String getSearchString() {
		return searchString;
	}
}
