/*
 * Models one call-history row, either a call record built from a core call log or a date divider,
 * and builds lists of them when MTTPhoneManager.getLc has a value. getCallList gives one item per
 * log. getCallListGrouped merges consecutive logs with the same status, direction and far party
 * into one item carrying all their ids. getList adds per-day dividers and sorts newest first.
 * Items compare by date, newer first, and carry a selection flag.
 */
package ru.tellevan.android.beam;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import ru.tellevan.android.beam.core.CallDirection;
import ru.tellevan.android.beam.core.MTTPhoneAddress;
import ru.tellevan.android.beam.core.MTTPhoneCallLog;
import ru.tellevan.android.beam.core.MTTPhoneCore;
import ru.tellevan.android.beam.core.Maybe;

public class HistoryItem implements Comparable<HistoryItem>, Selectable{
	/**
	 * Holds the ids of the call logs this item stands for; a grouped item holds several.
	 */
	private Integer[] ids;
	/**
	 * INCOMING and OUTGOING are the values stored in mDir.
	 */
	public static int INCOMING = 0;
	public static int OUTGOING = 1;
	
	/**
	 * DIVIDER and RECORD are the values stored in mType.
	 */
	public static int DIVIDER = 0;
	public static int RECORD = 1;
	
	private long mDate;
	private int mDir;
	private int mType;
	private int mStatus;
	private String mNumber;
	private String displayName;
	private boolean selected;
	private int duration;		
	
	public HistoryItem(MTTPhoneCallLog lLog, MTTContact contact, Integer[] ids){
        int stat = lLog.getStatus().toInt();
        this.ids = ids;
        MTTPhoneAddress lAddress;
        int dir;
        // For an incoming call the far party is the caller, otherwise the callee, and its user
        // name becomes the number.
        if(lLog.getDirection() == CallDirection.Incoming) {
            dir = INCOMING;
            lAddress = lLog.getFrom();
        } else{
            dir = OUTGOING;
            lAddress= lLog.getTo();
        }
        // Scaling by 1000 turns the log's start date, taken in seconds, into milliseconds.
        long date = lLog.getStartDate() * 1000L;
        String number = lAddress.getUserName();
        String dtmf = lLog.getDtmf();
        // A DTMF suffix goes after a comma, so user name 100 with DTMF 5 gives "100,5".
        if(dtmf != null)
        	number += ","+ dtmf;
        init(stat, dir, date, number);
        // Only this constructor sets duration; the others leave it 0.
        duration  = lLog.getDuration();
	}
	
	public HistoryItem(int stat, int dir, long date, String number){
		init(stat, dir, date, number);
	}
	
	/**
	 * Builds a divider, setting only the date, the type and the number, which holds the label
	 * text.
	 */
	public HistoryItem(long date, String number){
		setDate(date);
		setNumber(number);
		setType(DIVIDER);
	}
	
	public void setIdsList(Integer[] ids){
		this.ids = ids;
	}
	
	public int getIdsCount(){
		return ids == null ? 0 : ids.length;
	}
	
	public int getFirstId(){
		// Returns -1 when there are no ids.
		return (ids == null || ids.length == 0) ? -1 : ids[0];  
	}
	public Integer[] getIds(){
		return ids;
	}
	
	private void init(int stat, int dir, long date, String number){
		setStatus(stat);
		setDirection(dir);
		setDate(date);
		setNumber(number);
		setType(RECORD);
	}
	
	public void setDisplayName(String lContactName){
		displayName = lContactName;	
	}
	
	public String getDisplayName(){
		return displayName;	
	}
     
    public int getDuration()
    {
    	return duration;
    }
	
	public static ArrayList<HistoryItem> getCallList(Context context){
		ArrayList<HistoryItem> hlist = new ArrayList<HistoryItem>();
		MTTContact mttContact = new MTTContact(context);
		Calendar todayCal = Calendar.getInstance();
		todayCal.set(Calendar.HOUR_OF_DAY, 23);
		todayCal.set(Calendar.MINUTE, 59);
		todayCal.set(Calendar.SECOND, 59);
		todayCal.set(Calendar.MILLISECOND, 999);
		long minDate = todayCal.getTimeInMillis();
		Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
		if (mcMaybe.hasValue())
		{		
			// Builds one item per log in the core's order, each with its own id and a display name
			// looked up from its number.
			List<MTTPhoneCallLog> logs = mcMaybe.getValue().getCallLogs();
			for(int i = 0; i < logs.size(); i++){
				MTTPhoneCallLog current = logs.get(i);
				HistoryItem hi = new HistoryItem(current, mttContact, new Integer[]{current.getId()});
				String displayName = mttContact.getDisplayName(hi.getNumber());
				hi.setDisplayName(displayName);
				hlist.add(hi);
				if(hi.getDate() < minDate)
					minDate = hi.getDate();
			}
		}
		return hlist;
	}
	
	public static List<HistoryItem> getCallListGrouped(Context context){
		List<HistoryItem> historyItemslist = new ArrayList<HistoryItem>();
		MTTContact mttContact = new MTTContact(context);
		Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
		if (mcMaybe.hasValue())
		{
			List<MTTPhoneCallLog> logs = mcMaybe.getValue().getCallLogs(); 
			// Sorts the core's list in place by the logs' natural order, so only logs adjacent in
			// that order can merge.
			Collections.sort(logs);
			
			List<Integer> ids = new ArrayList<Integer>();
			
			HistoryItem previousItem = null;
			MTTPhoneCallLog previous = null; 
			int l = logs.size();
			
			for(int i = 0; i < l; i++){
				 MTTPhoneCallLog current = logs.get(i);            
				
	             // A new group starts on the first log or when status, direction or far party
	             // changes, and the finished item then gets its collected ids and is added. For
	             // logs A1, A2, B1 this yields A with ids A1, A2 and B with id B1.
	             if (differsEnough(current, previous))
	             {
	                 if( previousItem != null){
	                	if(ids != null){
	                		Integer[] idsArray = new Integer[ids.size()];
	                		ids.toArray(idsArray);
	                		previousItem.setIdsList(idsArray);
	                		ids = new ArrayList<Integer>();
	                	}
	                    historyItemslist.add(previousItem);
	                 }
	                 previousItem = historyItemWithDisplayName(current, mttContact);
	             }
	             // The current log's id always joins the open group, after any flush.
	             ids.add(current.getId());
	             previous = current;	             
	        }
			 // Flushes the last open group, which the loop never adds itself.
			 if (previousItem != null){
				if(ids != null && ids.size() > 0){
             		Integer[] idsArray = new Integer[ids.size()];
             		ids.toArray(idsArray);
             		previousItem.setIdsList(idsArray);
             	}
	                historyItemslist.add(previousItem);
	             }
		}
	return historyItemslist;
	}
	
	private static boolean differsEnough(MTTPhoneCallLog current, MTTPhoneCallLog previous){
        return (current == null) 
        			|| (previous == null) 
        			|| !sameStatus(current, previous)
                    || !sameDirection(current, previous)
                    || !sameOpponent(current, previous);
	}	
	
	private static boolean sameOpponent(MTTPhoneCallLog current, MTTPhoneCallLog previous){
        String op1, op2;
        // The far party of each log is compared through its address's string form.
        if(current.getDirection() == CallDirection.Incoming)
        	op1 = current.getFrom().toString();
        else
        	op1 = current.getTo().toString();
        
        if(previous.getDirection() == CallDirection.Incoming)
        op2 = previous.getFrom().toString();
        else
        	op2 = previous.getTo().toString();
        
        return op1.equals(op2);
	}
	
	private static boolean sameDirection(MTTPhoneCallLog current, MTTPhoneCallLog previous){
        return current.getDirection().toString().equals(previous.getDirection().toString());
	}
	
	private static boolean sameStatus(MTTPhoneCallLog current, MTTPhoneCallLog previous){
        return current.getStatus().toInt() == previous.getStatus().toInt();
	}

	private static HistoryItem historyItemWithDisplayName(MTTPhoneCallLog current, MTTContact mttContact) {
		HistoryItem hi = new HistoryItem(current, mttContact, new Integer[]{current.getId()});
		String displayName = mttContact.getDisplayName(hi.getNumber());
		hi.setDisplayName(displayName);
		return hi;
	}
	
	public static List<HistoryItem> getList(Context context){ 
		List<HistoryItem> hlist = new ArrayList<HistoryItem>();
		MTTContact mttContact = new MTTContact(context);
		Calendar todayCal = Calendar.getInstance();
		todayCal.set(Calendar.HOUR_OF_DAY, 23);
		todayCal.set(Calendar.MINUTE, 59);
		todayCal.set(Calendar.SECOND, 59);
		todayCal.set(Calendar.MILLISECOND, 999);
		long minDate = todayCal.getTimeInMillis();
		Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
		if (mcMaybe.hasValue())
		{
			List<MTTPhoneCallLog> logs = mcMaybe.getValue().getCallLogs();
			for(int i = 0; i < logs.size(); i++){
				HistoryItem hi = new HistoryItem(logs.get(i), mttContact, new Integer[]{logs.get(i).getId()});
				hlist.add(hi);
				if(hi.getDate() < minDate)
					minDate = hi.getDate();
			}
			// Midnight at the start of the earliest record's day is the lower bound for dividers;
			// with an empty log list it is the start of today.
			Calendar lastCal = Calendar.getInstance();
			lastCal.setTimeInMillis(minDate);
			lastCal.set(Calendar.HOUR_OF_DAY, 0);
			lastCal.set(Calendar.MINUTE, 0);
			lastCal.set(Calendar.SECOND, 0);
			lastCal.set(Calendar.MILLISECOND, 0);
			// Dividers sit at 23:59:59.999 of each day, so the descending sort places each one
			// before its day's records. Only today's divider carries a label; the others have an
			// empty number.
			HistoryItem hd = new HistoryItem(todayCal.getTimeInMillis(), context.getString(ru.tellevan.android.beam.library.R.string.today_history));
			hlist.add(hd);
			Calendar cal = Calendar.getInstance();
	
			cal.setTimeInMillis(todayCal.getTimeInMillis());
			cal.add(Calendar.DAY_OF_MONTH, -1);
			// Adds one divider for each earlier day down to the earliest record's day, since that
			// day's end still lies after lastCal.
			while(cal.getTimeInMillis() > lastCal.getTimeInMillis()){
				HistoryItem hd1 = new HistoryItem(cal.getTimeInMillis(), "");
				hlist.add(hd1);
				cal.add(Calendar.DAY_OF_MONTH, -1);
			}
			Collections.sort(hlist);

			// Walking from the oldest end, a divider is kept only if a record follows it before
			// the next divider or the end. With D for divider and R for record, D0, R1, D1, D2, R2
			// becomes D0, R1, D2, R2. With no logs, the lone today divider is removed and the list
			// is empty.
			boolean flag = true;
			for(int i = hlist.size() - 1; i >= 0; i--){
				HistoryItem hi = hlist.get(i);
				if(flag && hi.getType() == DIVIDER)
					hlist.remove(i);
				else if(!flag && hi.getType() == DIVIDER)
					flag = true;
				else
					flag = false;
			}
		}
		return hlist;
	}
	
	@Override
	public int compareTo(HistoryItem another) {
		// Orders by date descending, so a later date compares as smaller; equal dates give 0.
		int res = 0;
		if(getDate() < another.getDate()) res = 1;
		else if(getDate() > another.getDate()) res = -1;
		return res;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int mStatus) {
		this.mStatus = mStatus;
	}

	public int getDirection() {
		return mDir;
	}

	public void setDirection(int mDir) {
		this.mDir = mDir;
	}

	public long getDate() {
		return mDate;
	}

	public void setDate(long mDate) {
		this.mDate = mDate;
	}

	public String getNumber() {
		return mNumber;
	}

	public void setNumber(String mNumber) {
		this.mNumber = mNumber;
	}

	public int getType() {
		return mType;
	}

	public void setType(int mType) {
		this.mType = mType;
	}
	
	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}
	@Override
	public void changeSelection() {
		selected = !selected;	
	}
}
