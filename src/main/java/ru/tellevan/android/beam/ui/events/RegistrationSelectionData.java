package ru.tellevan.android.beam.ui.events;

public class RegistrationSelectionData {
	
	public static final int COUNTRY_SELECTION = 97200;
	public static final int CURRENCY_SELECTION = 97201;

	private final int type;
	private final String value;
	
	public RegistrationSelectionData(int type, String value) {
		this.type = type;
		this.value = value;
	}
	
	public static RegistrationSelectionData getCountrySelectionData(String value){
		return new RegistrationSelectionData(COUNTRY_SELECTION, value);
	}
	
	public static RegistrationSelectionData getCurrencySelectionData(String value){
		return new RegistrationSelectionData(CURRENCY_SELECTION, value);
	}
	
	public int getType(){
		return type;
	}
	
	public String getValue(){
		return value;
	}
	
	public boolean isCountrySelection(){
		return (getType() == COUNTRY_SELECTION);
	}
	
	public boolean isCurrencySelection(){
		return (getType() == CURRENCY_SELECTION);
	}
	
}
