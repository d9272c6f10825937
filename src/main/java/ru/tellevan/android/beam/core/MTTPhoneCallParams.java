/*
 * Declares call settings for audio bandwidth and a video on/off flag.
 */
package ru.tellevan.android.beam.core;

public interface MTTPhoneCallParams {
	
	void setAudioBandwidth(int bandwidth);
	void setVideoEnabled(boolean enabled);
	boolean getVideoEnabled();
	
}
