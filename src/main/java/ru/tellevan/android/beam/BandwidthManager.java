/*
 * Keeps one process-wide bandwidth profile and pushes it to the phone core when it changes.
 * setUserRestriction recomputes the profile. A change sets the core's upload and download limits
 * and, during a call, asks CallManager to reinvite, which passes the call's parameters back
 * through updateWithProfileSettings.
 */
package ru.tellevan.android.beam;

import ru.tellevan.android.beam.core.MTTPhoneCallParams;
import ru.tellevan.android.beam.core.MTTPhoneCore;
import ru.tellevan.android.beam.core.Maybe;

/**
 * Singleton class for managing call bandwidth profiles
 *
 */
public class BandwidthManager {
	
	public static final int HIGH_RESOLUTION = 0;
	public static final int LOW_RESOLUTION = 1;
	public static final int LOW_BANDWIDTH = 2;
	
	private static BandwidthManager instance = null;
	//array containing user-profiles bandwidthes
	private static final int[][] bandwidthes = {  {256, 256},   // high
												  {128, 128},   // low resolution
							                      {80,  80}  }; // low bandwidth
	private boolean userRestriction;
	private int currentProfile = HIGH_RESOLUTION;
	
	private BandwidthManager() {
		
	}
	
	public int getCurrentProfile() {
		return currentProfile;
	}
	
	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public final static synchronized BandwidthManager getInstance() {
		if (instance == null) {
			instance = new BandwidthManager();
		}
		return instance;
	}
	
	public boolean isUserRestriction() {
		return userRestriction;
	}
	
	public void setUserRestriction(boolean limit) {
		userRestriction = limit;
		computeNewProfile();
	}
	
	/**
	 * A restriction selects LOW_RESOLUTION (128 up, 128 down), otherwise HIGH_RESOLUTION (256,
	 * 256). Nothing happens when the profile stays the same.
	 */
	private void computeNewProfile() {
		int newProfile = userRestriction ? LOW_RESOLUTION : HIGH_RESOLUTION;
		if (newProfile != currentProfile) {
			// currentProfile is assigned before the callback runs, so getCurrentProfile already
			// reports the new value inside it.
			onProfileChanged( currentProfile = newProfile );
		}
	}
	
	private void onProfileChanged(int newProfile) {
		Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
		if (mcMaybe.hasValue()) {
			mcMaybe.getValue().setUploadBandwidth( bandwidthes[newProfile][0] );
			mcMaybe.getValue().setDownloadBandwidth( bandwidthes[newProfile][1] );
			if (mcMaybe.getValue().isIncall()) {
				CallManager.getInstance().reinvite();
			}
			else {
				updateWithProfileSettings(mcMaybe.getValue(), null);
			}
		}
	}
	
	/**
	 * Outside a call there is nothing to adjust. In a call, video is turned off and audio
	 * bandwidth is set to 0 in the given parameters.
	 */
	public void updateWithProfileSettings(MTTPhoneCore lc, MTTPhoneCallParams callParams) {
		// no call parameters when not in call
		if (callParams == null) {
			return;
		}
		callParams.setVideoEnabled(false);
		callParams.setAudioBandwidth(0);
	}

}
