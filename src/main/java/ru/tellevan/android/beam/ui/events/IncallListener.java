/*
 * Tracks whether a Beam call is in progress from call-state events: GSM states are ignored, a
 * ringing state sets the flag, an end-of-call state clears it, and any other state leaves it
 * unchanged.
 */
package ru.tellevan.android.beam.ui.events;

import ru.tellevan.android.beam.call.BeamCallManager;
import ru.tellevan.android.beam.core.MTTPhoneCall;
import ru.tellevan.android.beam.event.Event;

public class IncallListener implements CallStateListener {
	private boolean inCall = false; 
	
	@Override
	public void onEventReceived(Event<MTTPhoneCall.State> event) {
		MTTPhoneCall.State state = event.getData();
		
		if (!state.isGSMState()) {
			if (BeamCallManager.isRingingState(state)) {
				inCall = true;
			} else if (BeamCallManager.isEndBeamCallState(state)) {
				inCall = false;
			}
		}
	}
	
	public boolean inCall() {
		return inCall;
	}
	
	public boolean noCall() {
		return !inCall;
	}
}
