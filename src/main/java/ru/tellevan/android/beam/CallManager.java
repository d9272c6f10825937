/*
 * Single process-wide helper that starts and renegotiates calls on the phone core from
 * MTTPhoneManager. Call parameters pass through BandwidthManager's profile settings first. Every
 * method does nothing when no core is available.
 */
package ru.tellevan.android.beam;

import ru.tellevan.android.beam.core.MTTPhoneAddress;
import ru.tellevan.android.beam.core.MTTPhoneCall;
import ru.tellevan.android.beam.core.MTTPhoneCallParams;
import ru.tellevan.android.beam.core.MTTPhoneCore;
import ru.tellevan.android.beam.core.MTTPhoneCoreException;
import ru.tellevan.android.beam.core.Maybe;
import ru.tellevan.android.system.Log;

/**
 * Class managing calls: applies bandwidth profile settings to call parameters.
 */
public class CallManager {
	
	private static CallManager instance = null;
	
	private CallManager() {
		
	}
	
	public final static synchronized CallManager getInstance() {
		if (instance == null) {
			instance = new CallManager();
		}
		return instance;
	}
	
	private BandwidthManager bm() {
		return BandwidthManager.getInstance();
	}
	
	/**
	 * Starts from the core's default parameters, applies the profile settings, and disables video
	 * again before inviting lAddress. Exceptions from the core reach the caller.
	 */
	void inviteAddress(MTTPhoneAddress lAddress, boolean videoEnabled) throws MTTPhoneCoreException {
		Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
		if (mcMaybe.hasValue()) {
			MTTPhoneCallParams params = mcMaybe.getValue().createDefaultCallParameters();
			bm().updateWithProfileSettings(mcMaybe.getValue(), params);
			params.setVideoEnabled(false);
			mcMaybe.getValue().inviteAddressWithParams( null, lAddress, params );
		}
	}

	
	/**
	 * BandwidthManager calls this when the profile changes during a call. It renegotiates the
	 * current call with a copy of its parameters after applying the profile settings.
	 */
	void reinvite() {
		Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
		if (mcMaybe.hasValue()) {
			MTTPhoneCall lCall = mcMaybe.getValue().getCurrentCall();
			// Logs an error and returns when no call is active.
			if (lCall == null) {
				Log.e("Trying to reinvite while not in call: doing nothing");
				return;
			}
			
			MTTPhoneCallParams params = lCall.getCurrentParamsCopy();
			bm().updateWithProfileSettings(mcMaybe.getValue(), params);
			
			mcMaybe.getValue().updateCall(lCall, params);
			
		}
	}
	
	/**
	 * Logs and returns when there is no current call; otherwise it applies the profile settings to
	 * a copy of the call's parameters and updates the call.
	 */
	void updateCall() {
		Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
		if (mcMaybe.hasValue()) {
			MTTPhoneCall lCall = mcMaybe.getValue().getCurrentCall();
			if (lCall == null) {
				Log.e("Trying to updateCall while not in call: doing nothing");
				return;
			}
			MTTPhoneCallParams params = lCall.getCurrentParamsCopy();
			bm().updateWithProfileSettings(mcMaybe.getValue(), params);
			mcMaybe.getValue().updateCall(lCall, null);
		}
		
	}
	
}
