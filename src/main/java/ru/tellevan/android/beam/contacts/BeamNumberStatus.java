/*
 * Value holder pairing a phone, a SIP login and an OnlineStatus; only the SIP login and the status
 * can change after construction. equals compares all three fields, with the status compared by
 * identity. getPhonesList extracts the phones in list order.
 */
package ru.tellevan.android.beam.contacts;

import java.util.ArrayList;
import java.util.List;

import ru.tellevan.android.beam.core.OnlineStatus;

public class BeamNumberStatus {
	private String mPhone;
	private String mSip;
	private OnlineStatus mStatus;
	
	public BeamNumberStatus(String phone, String sip, OnlineStatus status) {
		mPhone = phone;
		mSip = sip;
		mStatus = status;
	}
	
	public String getPhone() {
		return mPhone;
	}
	
	public String getSip(){
		return mSip;
	}
	
	public void setSip(String sip) {
		mSip = sip;
	}
	
	public OnlineStatus getStatus() {
		return mStatus;
	}
	
	public void setStatus(OnlineStatus status) {
		mStatus = status;
	}
	
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof BeamNumberStatus) {
			BeamNumberStatus status = (BeamNumberStatus) o;
			// This object's mPhone and mSip must be non-null here; null fields on the other object
			// just yield false.
			if (mPhone.equals(status.getPhone()) && 
			    mSip.equals(status.getSip()) &&
			    mStatus == status.getStatus()) {
				result = true;
			}
		}
		
		return result;
	}
	
	@Override
	public int hashCode() {
		// The sum of the two string hashes may wrap in int arithmetic before halving; equal
		// objects still get equal codes because every input matches.
		return (mPhone.hashCode() + mSip.hashCode())/2 + mStatus.mValue;
	}
	
	public static List<String> getPhonesList(List<BeamNumberStatus> beamNumberList) {
		List<String> phonesList = new ArrayList<String>();
		for (BeamNumberStatus item : beamNumberList) {
			phonesList.add(item.getPhone());
		}
		
		return phonesList;
	}

}
