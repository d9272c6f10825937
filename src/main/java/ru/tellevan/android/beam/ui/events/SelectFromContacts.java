package ru.tellevan.android.beam.ui.events;

public class SelectFromContacts {
	public static final int FROM_FAVORITES_TO_CONTACTS = 1000912;
	public static final int FROM_INFO_HISTORY_TO_CONTACTS = 1000913; 
	public static final int FROM_CONTACTS_TO_HISTORY = 1000914;
	public static final int FROM_CONTACTS_TO_FAVORITES = 1000915;
	
	private final int type;
	private final String phoneNumber;
	private final int beamType;
	
	public SelectFromContacts(String phone, int beamTypeVal, int typeVal) {
		phoneNumber = phone;
    	beamType = beamTypeVal;
    	type = typeVal;
	}
	public SelectFromContacts(String phone, int beamTypeVal) {
		phoneNumber = phone;
    	beamType = beamTypeVal;
    	type = -1;
	}
	public SelectFromContacts(int typeVal) {
		phoneNumber = null;
    	beamType = -1;
    	type = typeVal;
	}

	public String getPhone() {
		return phoneNumber;
	}
	
	public int getType() {
		return type;
	}
	
	public int getBeamType(){
		return beamType;
	}

}
