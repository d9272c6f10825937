/*
 * Counts missed incoming calls per caller URI. onNewCallState adds one when a call from a URI
 * starts ringing and takes one away when it connects. On call end or error it drops every URI
 * whose count has returned to zero. The notification methods read the remaining map to build their
 * text: the total count, the number of distinct callers, and one caller's URI. dropMissedCalls
 * resets all of it.
 */
package ru.tellevan.android.beam;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.tellevan.android.beam.contacts.BeamNumberManager;
import ru.tellevan.android.beam.core.CallDirection;
import ru.tellevan.android.beam.core.MTTPhoneCall;
import ru.tellevan.android.beam.core.MTTUri;

public class MissedCallsCollector {
	private Map<String,Integer> missedCalls = new HashMap<String, Integer>();
	
	/**
	 * Only incoming calls count. Example: two rings from one URI and then one connect leave the
	 * count at 1, and that entry survives CallEnd as one missed call. A Connected state for a URI
	 * that is not in the map changes nothing.
	 */
	public void onNewCallState(MTTPhoneCall call,MTTPhoneCall.State newState) {
		if(call.getDirection()!=CallDirection.Incoming){
			return;
		}
		String callUri = call.getCallLog().getFrom().asStringUriOnly();
		if(missedCalls.containsKey(callUri)){
			int current = missedCalls.get(callUri);
			if(newState==MTTPhoneCall.State.Connected){
				missedCalls.put(callUri, current - 1);
			} else if(newState==MTTPhoneCall.State.IncomingReceived){
				missedCalls.put(callUri, current + 1);
			}
		} else if(newState==MTTPhoneCall.State.IncomingReceived){
			missedCalls.put(callUri, 1);
		}
		if(newState==MTTPhoneCall.State.CallEnd || newState==MTTPhoneCall.State.Error){
			clearConnectedUris();
		}
	}
	
	/**
	 * Zero-count keys are gathered first and removed in a second loop, because removing through
	 * the map while iterating its keySet would throw ConcurrentModificationException.
	 */
	private void clearConnectedUris(){
		Set<String> uris = missedCalls.keySet();
		List<String> urisConnected = new ArrayList<String>();
		for(String uri:uris){
			if(missedCalls.get(uri)==0) urisConnected.add(uri);
		}
		for(String uri:urisConnected){
			missedCalls.remove(uri);
		}
	}
	
	/**
	 * Returns the last key in HashMap iteration order, which is arbitrary when there are several
	 * keys, and an empty string when the map is empty. It only names a single caller when
	 * getUriCount is 1, which is how getNotificationText uses it.
	 */
	public String getUri(){
		String result = "";
		if(missedCalls.size()>0){
			Set<String> uris = missedCalls.keySet();
			Iterator<String> itr = uris.iterator();
			while(itr.hasNext()){
				result = itr.next();
			}
		}
		return result;
	}
	
	public int getMissedCallsCount(){
		int result = 0;
		for(Integer n: missedCalls.values()){
			result += n;
		}
		return result;
	}
	
	public int getUriCount(){
		return missedCalls.size();
	}
	
	public void dropMissedCalls(){
		missedCalls.clear();
	}
	
	/**
	 * Hands out the live map, so any change a caller makes alters this collector's counts.
	 */
	public Map<String,Integer> getMissedCalls(){
		return missedCalls;
	}

	public String getNotificationTitle(Context context) {
		return context.getString(ru.tellevan.android.beam.library.R.string.beam_missed_call_text);
	}
	
	/**
	 * One caller with 3 missed calls gives "Name: 3". Two callers with one each give the plural
	 * string followed by ": 2". A single missed call gets no count suffix.
	 */
	public String getNotificationText(Context context) {
		String result;
		if(getUriCount()==1){
			String login = MTTUri.getLogin(getUri());
			result = BeamNumberManager.getBeamDisplayName(context,login);
		}else{
			result = context.getString(ru.tellevan.android.beam.library.R.string.beam_missed_calls_text);
		}
		int count = getMissedCallsCount();
		if(count>1) result = result + ": " + count;
		return result; 
	}
}
