package ru.tellevan.android.beam.ui.events;

public class PhoneEventData {
	public static final int EDIT_TYPE = 900714;
	public static final int STORY_TYPE = 900716;
	public static final int STATUS_REQUEST_TYPE = 900717;
	public static final int PHONE_CALL_START_TYPE = 900718;
	public static final int BEAM_CALL_START_TYPE = 900719;
	
	private final String phone;
	private final int type;
	
	public PhoneEventData(String val, int t) {
		phone = val;
		type = t;
	}
	public String getPhone() {
		return phone;
	}
	
	public int getType() {
		return type;
	}
	
	public boolean isCallStartType(){
		return (type == PHONE_CALL_START_TYPE
				|| type == BEAM_CALL_START_TYPE);
	}
}
