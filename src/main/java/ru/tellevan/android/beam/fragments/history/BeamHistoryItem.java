/*
 * Holds one call-history row that may stand for several merged calls, keeping parallel lists of
 * dates, app call-log ids and device call-log ids alongside number, SIP login, route type, status
 * and direction. getCallListGrouped sorts items newest-first with lastOnTop, then uses groupable
 * and groupWith to fold each run of matching neighbours into its first item, so index 0 of every
 * list belongs to the newest call. The static delete helpers remove each stored id from the app
 * call-log store and from device call history. Selection and online status are kept for the UI.
 */
package ru.tellevan.android.beam.fragments.history;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.tellevan.android.beam.BeamDeletable;
import ru.tellevan.android.beam.Selectable;
import ru.tellevan.android.beam.SupportForContactAPIClass;
import ru.tellevan.android.beam.call.BeamCallManager;
import ru.tellevan.android.beam.core.MTTPhoneCallLog;
import ru.tellevan.android.beam.core.OnlineStatus;
import ru.tellevan.android.beam.ui.Presenceable;

public class BeamHistoryItem implements Presenceable, Selectable, BeamDeletable {

	private int mStatus;
	/**
	 * INCOMING or OUTGOING; device rows of a missed or other type keep -1.
	 */
	private int mDirection;
	private String mNumber;
	private String mDisplayName;
	private long contactId;
	/**
	 * Call times in milliseconds; getLastDate and lastOnTop read only index 0.
	 */
	private List<Long> mDates;
	/**
	 * App call-log ids matched in deleteHistoryItemFromMemory; device-only items hold an empty
	 * list.
	 */
	private List<Integer> mIds;
	/**
	 * Device call-log row ids passed to removeDeviceCallHistoryFromId; the full constructor starts
	 * it empty.
	 */
	private List<Integer> mDeviceIds;
	private String mType;
	private String mSip;
	/**
	 * One of the three route constants below; isDefRoute accepts the first two, isBeam only
	 * SIP_ROUTE_TYPE.
	 */
	private int routeType;
	private OnlineStatus mOnlineStatus;
	private String mLookUpKey;

	public static final String BEAM = "Beam.";

	public static final int SUCCESS = 0;
	public static final int ABORTED = 1;
	public static final int MISSED = 2;
	public static final int DECLINED = 3;

	public static int INCOMING = 0;
	public static int OUTGOING = 1;

	public static final int DEF_ROUTE_TYPE = 0;
	public static final int DEF_BEAM_ROUTE_TYPE = 1;
	public static final int SIP_ROUTE_TYPE = 2;

	private boolean isSelected = false;

	public boolean isDefRoute() {
		return routeType == DEF_ROUTE_TYPE
				|| routeType == DEF_BEAM_ROUTE_TYPE;
	}

	/**
	 * Builds a single-call item whose date and id lists each start with one entry, so hasDates is
	 * true and groupWith can append more.
	 */
	public BeamHistoryItem(String number, String sip, String displName,
			int beamNumberType, String type, OnlineStatus beamStatus,
			String lookUpKey, long date, int id, int status, int direction,
			long mContactId) {
		mNumber = number;
		mSip = sip;
		mDisplayName = displName;
		routeType = beamNumberType;
		mType = type;
		mOnlineStatus = beamStatus;
		mLookUpKey = lookUpKey;
		mDeviceIds = new ArrayList<Integer>();

		mDates = new ArrayList<Long>();
		mDates.add(date);

		mIds = new ArrayList<Integer>();
		mIds.add(id);

		mStatus = status;
		mDirection = direction;

		contactId = mContactId;
	}

	/**
	 * Leaves every list null, so dates must be set before hasDates, getLastDate or grouping;
	 * createBeamHistoryItemsFromDevice sets them all.
	 */
	public BeamHistoryItem() {
	}

	/**
	 * A null or dateless argument gives false, so the first item of the grouping loop, compared
	 * with a null lastItem, always starts a new group; display name, SIP and ids are ignored.
	 */
	public boolean groupable(BeamHistoryItem item) {
		boolean result = false;
		if (item != null && item.hasDates()) {
			result = sameNumber(item) && sameStatus(item)
					&& sameDirection(item) && sameRouteType(item);
		}
		return result;

	}

	/**
	 * Takes only the first entry of each of the other item's lists; items built by
	 * getCallListGrouped hold one entry per list, so nothing is lost there.
	 */
	public void groupWith(BeamHistoryItem item) {
		addFirstIfNotEmpty(mDates, item.getDates());
		addFirstIfNotEmpty(mIds, item.getIds());
		addFirstIfNotEmpty(mDeviceIds, item.getDeviceIds());
	}

	/**
	 * A null or empty source adds nothing: merging a device item into an app item appends its date
	 * and device id but no app id.
	 */
	private static <A> void addFirstIfNotEmpty(List<A> first, List<A> second) {
		if (second != null && second.size() > 0) {
			first.add(second.get(0));
		}
	}

	/**
	 * Compares every app call log with every stored id, deleting each match, then removes each
	 * device id from device history.
	 */
	public static void deleteHistoryItemFromMemory(Context mContext,
			BeamHistoryItem historyItem) {
		List<MTTPhoneCallLog> mMttPhoneCallLogs = BeamCallManager
				.getCallLogs();
		Collections.sort(mMttPhoneCallLogs);

		for (int i = 0; i < mMttPhoneCallLogs.size(); i++) {
			for (int j = 0; j < historyItem.getIds().size(); j++) {
				if (mMttPhoneCallLogs.get(i).getId() == historyItem.getIds()
						.get(j)) {
					BeamCallManager.deleteCallLog(mMttPhoneCallLogs
							.get(i).getId());
				}
			}
		}

		for (int j = 0; j < historyItem.getDeviceIds().size(); j++) {
			SupportForContactAPIClass.removeDeviceCallHistoryFromId(
					mContext, historyItem.getDeviceIds().get(j));
		}
	}

	/**
	 * Deletes every app call log by its id, then clears all device call history.
	 */
	public static void deleteAllHistoryItemFromMemory(Context mContext
			) {
		List<MTTPhoneCallLog> mMttPhoneCallLogs = BeamCallManager
				.getCallLogs();
		Collections.sort(mMttPhoneCallLogs);

		for (int i = 0; i < mMttPhoneCallLogs.size(); i++) {
			BeamCallManager.deleteCallLog(mMttPhoneCallLogs.get(i)
					.getId());
		}

		SupportForContactAPIClass.removeAllDeviceCallHistory(mContext);
	}

	// start last on top
	public static Comparator<BeamHistoryItem> lastOnTop = new Comparator<BeamHistoryItem>() {
		// Orders by newest date first: dates 2000 and 1000 give -1, putting lhs first; both items
		// need at least one date or get(0) throws.
		public int compare(BeamHistoryItem lhs, BeamHistoryItem rhs) {
			long lDate = lhs.getLastDate();
			long rDate = rhs.getLastDate();

			int result;

			if (lDate > rDate) {
				result = -1;
			} else if (lDate < rDate) {
				result = 1;
			} else {
				result = 0;
			}

			return result;
		}
	};

	/**
	 * Compares grouped state, lists element by element in order; display name, type, lookup key,
	 * contact id, online status and selection are not compared.
	 */
	@Override
	public boolean equals(Object obj) {
		BeamHistoryItem item = obj instanceof BeamHistoryItem ? (BeamHistoryItem) obj
				: null;
		return item != null && sameStatus(item) && sameDirection(item)
				&& sameNumber(item) && sameRouteType(item) && sameSip(item)
				&& sameDates(item) && sameIds(item) && sameDevices(item);
	}

	public boolean sameStatus(BeamHistoryItem anotherItem) {
		return mStatus == anotherItem.getStatus();
	}

	public boolean sameDirection(BeamHistoryItem anotherItem) {
		return mDirection == anotherItem.getDirection();
	}

	/**
	 * Two null numbers count as equal.
	 */
	public boolean sameNumber(BeamHistoryItem anotherItem) {
		return mNumber != null ? mNumber.equals(anotherItem.getNumber())
				: anotherItem.getNumber() == null;
	}

	public boolean sameRouteType(BeamHistoryItem anotherItem) {
		return routeType == anotherItem.getRouteType();
	}

	public boolean sameSip(BeamHistoryItem anotherItem) {
		return mSip != null ? mSip.equals(anotherItem.getSip())
				: anotherItem.getSip() == null;
	}

	public boolean sameDates(BeamHistoryItem anotherItem) {
		return sameValues(mDates, anotherItem.getDates());
	}

	public boolean sameIds(BeamHistoryItem anotherItem) {
		return sameValues(mIds, anotherItem.getIds());
	}

	public boolean sameDevices(BeamHistoryItem anotherItem) {
		return sameValues(mDeviceIds, anotherItem.getDeviceIds());
	}

	/**
	 * Two null lists are equal, one null is not; otherwise sizes must match and elements must be
	 * equal in the same order, so [1,2] and [2,1] differ.
	 */
	public static <A> boolean sameValues(List<A> listA, List<A> listB) {
		boolean result;
		if (listA == null || listB == null) {
			result = listA == listB;
		} else if (listA.size() != listB.size()) {
			result = false;
		} else {
			result = true;
			int l = listA.size();
			for (int i = 0; i < l; i++) {
				if (!listA.get(i).equals(listB.get(i))) {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	public void setStatus(int status) {
		mStatus = status;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setDirection(int direction) {
		mDirection = direction;
	}

	public int getDirection() {
		return mDirection;
	}

	public void setNumber(String numder) {
		mNumber = numder;
	}

	public String getNumber() {
		return mNumber;
	}

	public void setDisplayName(String name) {
		mDisplayName = name;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDates(List<Long> date) {
		this.mDates = date;
	}

	public List<Long> getDates() {
		return this.mDates;
	}

	/**
	 * Number of calls folded into this row.
	 */
	public int getDatesCount() {
		return this.mDates.size();
	}

	/**
	 * Newest date after sorting and grouping; throws on a null or empty list, so check hasDates
	 * first.
	 */
	public long getLastDate() {
		return this.mDates.get(0);
	}

	public boolean hasDates() {
		return mDates != null && mDates.size() > 0;
	}

	public void setIds(List<Integer> ids) {
		mIds = ids;
	}

	public List<Integer> getIds() {
		return mIds;
	}

	public void setDeviceIds(List<Integer> ids) {
		mDeviceIds = ids;
	}

	public List<Integer> getDeviceIds() {
		return mDeviceIds;
	}

	public void setType(String type) {
		mType = type;
	}

	public String getType() {
		return mType;
	}

	public void setRouteType(int type) {
		routeType = type;
	}

	/**
	 * True only for SIP_ROUTE_TYPE; DEF_BEAM_ROUTE_TYPE counts as a default route through
	 * isDefRoute.
	 */
	public boolean isBeam() {
		return routeType == SIP_ROUTE_TYPE;
	}

	public int getRouteType() {
		return routeType;
	}

	public void setSip(String sip) {
		mSip = sip;
	}

	public String getSip() {
		return mSip;
	}

	/**
	 * Needs a non-null SIP; device-history items set it to null.
	 */
	public boolean hasSip(String sip) {
		return mSip.equals(sip);
	}

	/**
	 * Changes status only when both SIP values are non-null and equal, so setBeamStatus(null,
	 * null) leaves it untouched.
	 */
	public void setBeamStatus(String sip, OnlineStatus status) {
		if (sip != null && getSip() != null && getSip().equals(sip)) {
			mOnlineStatus = status;
		}
	}

	public String getLookUpKey() {
		return mLookUpKey;
	}

	public void setLookUpKey(String lookUpKey) {
		mLookUpKey = lookUpKey;
	}

	@Override
	public OnlineStatus getOnlineStatus() {
		return mOnlineStatus;
	}

	/**
	 * Removes this item's app and device call logs through the static helper.
	 */
	@Override
	public void beamDelete(Context context) {
		deleteHistoryItemFromMemory(context, this);
	}

	@Override
	public void setSelected(boolean flag) {
		isSelected = flag;
	}

	@Override
	public boolean isSelected() {
		return isSelected;
	}

	@Override
	public void changeSelection() {
		isSelected = !isSelected;
	}

	public void setContactId(long id) {
		contactId = id;
	}

	public long getContactId() {
		return contactId;
	}

}
