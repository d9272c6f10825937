/*
 * Data for one favorite row: contact identity, number, beam flag, SIP address and presence, plus a
 * selection flag. The full constructor sets the beam data. The four-argument one leaves name,
 * type, SIP and status null and fills numberType, which notSIP, the fragment's presence check and
 * deletion all read. Deleting removes the favorite through BeamFavoriteManager by number and
 * numberType.
 */
package ru.tellevan.android.beam.fragments.favorites;

import android.content.Context;

import ru.tellevan.android.beam.BeamDeletable;
import ru.tellevan.android.beam.Selectable;
import ru.tellevan.android.beam.core.OnlineStatus;
import ru.tellevan.android.beam.ui.Presenceable;

public class BeamFavoriteItem implements Presenceable, Selectable, BeamDeletable {
	
	/**
	 * Values taken by numberType; SIP (1) turns on the presence indicator in BeamFavoriteFragment.
	 */
	public static final int UNKNOWN = -1;
	public static final int DEF = 0;
	public static final int SIP = 1;

	private String mDisplayName = null;
	private long mId;
	private long mContactId;
	private String mLookUpKey;
	private String mNumber;
	private String mType;
	private boolean mIsBeam = false;
	private OnlineStatus mOnlineStatus;
	/**
	 * Starts at -1 (UNKNOWN), and the full constructor leaves it there.
	 */
	private int numberType = -1;
	private String mSip;
	private boolean isSelected = false;
	
	public BeamFavoriteItem(String displayname, long id, long contactId, 
			String lookupkey, String number, String type, OnlineStatus onlineStatus, String sip, boolean isbeam){
		mDisplayName = displayname;
		mId = id;
		mContactId = contactId;
		mLookUpKey = lookupkey;
		mNumber = number;
		mType = type;
		mOnlineStatus = onlineStatus;
		mIsBeam = isbeam;
		mSip = sip;
	}

	/**
	 * The name and type stay null, contactId is -1 and isBeam is false; the database value becomes
	 * numberType.
	 */
	public BeamFavoriteItem(long id,
			String lookupkey, String number, int isBeamInDB){
		mDisplayName = null;
		mId = id;
		mContactId = -1;
		mLookUpKey = lookupkey;
		mNumber = number;
		mType = null;
		mOnlineStatus = null;
		numberType = isBeamInDB;
		mSip = null;
		mIsBeam = false;
	}
	
	public String getDisplayName() {
		return mDisplayName;
	}
	public void setDisplayName(String mDisplayName) {
		this.mDisplayName = mDisplayName;
	}
	public long getId() {
		return mId;
	}
	public void setId(long mId) {
		this.mId = mId;
	}
	public String getLookUpKey() {
		return mLookUpKey;
	}
	public void setLookUpKey(String mLookUpKey) {
		this.mLookUpKey = mLookUpKey;
	}
	public String getNumber() {
		return mNumber;
	}
	public void setNumber(String mNumber) {
		this.mNumber = mNumber;
	}
	public String getType() {
		return mType;
	}
	public void setType(String mType) {
		this.mType = mType;
	}

	public long getContactId() {
		return mContactId;
	}

	public void setContactId(long mContactId) {
		this.mContactId = mContactId;
	}

	public boolean isBeam() {
		return mIsBeam;
	}

	public void setBeam(boolean isBeam) {
		this.mIsBeam = isBeam;
	}
	
	public int getNumberType(){
		return numberType;
	}
	
	/**
	 * True only for DEF (0); both UNKNOWN (-1) and SIP (1) give false.
	 */
	public boolean notSIP(){
		return numberType == DEF;
	}
	
	public void setNumberType(int isBeam){
		this.numberType = isBeam;
	}

	/**
	 * Changes the status only when both SIP values are non-null and equal, so a status for another
	 * address is ignored.
	 */
	public void setBeamStatus(String sip, OnlineStatus status) {
		if (sip != null && getSip() != null && getSip().equals(sip)) {
			mOnlineStatus = status;
		}
	}

	public void setSip(String sip) {
		mSip = sip;
	}

	public String getSip() {
		return mSip;
	}

	/**
	 * This item's SIP must be set before calling; a null argument gives false.
	 */
	public boolean hasSip(String mSip) {
		return this.mSip.equals(mSip);
	}
	
	
	@Override
	public OnlineStatus getOnlineStatus() {
		return mOnlineStatus;
	}

	
    @Override
    public void beamDelete(Context context) {
        // Removal is by number and numberType, not by mId.
        BeamFavoriteManager.removeFavorite(context, mNumber, numberType);
    }
    
	@Override
	public void setSelected(boolean value) {
		isSelected = value;
	}

	@Override
	public boolean isSelected() {
		return isSelected;
	}

	@Override
	public void changeSelection() {}

}
