/*
 * Immutable pair of a phone string and its type label.
 */
package ru.tellevan.android.beam.contacts;

public class BeamPhone {
	private String mPhone;
	private String mType;
	
	public BeamPhone(String mPhone, String mType) {
		this.mPhone = mPhone;
		this.mType = mType;
	}
	
	public String getPhone() {
		return mPhone;
	}
	
	public String getType() {
		return mType;
	}
}
