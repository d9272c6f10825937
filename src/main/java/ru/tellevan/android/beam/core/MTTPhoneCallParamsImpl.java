/*
 * Holds a handle to call parameters in the engine and forwards each setter and getter to a native
 * method with it. MTTPhoneCoreImpl creates these in createDefaultCallParameters and reads
 * nativePtr back when inviting or updating a call.
 */
package ru.tellevan.android.beam.core;

public class MTTPhoneCallParamsImpl implements MTTPhoneCallParams {

	protected final long nativePtr;

	protected MTTPhoneCallParamsImpl(long aNativePtr) {
		nativePtr = aNativePtr;
	}

	@Override
	public void setAudioBandwidth(int bandwidth) {
		setAudioBandwidth(nativePtr, bandwidth);
	}

	@Override
	public void setVideoEnabled(boolean enabled) {
		setVideoEnabled(nativePtr, enabled);
	}

	@Override
	public boolean getVideoEnabled() {
		return getVideoEnabled(nativePtr);
	}

	private native void setAudioBandwidth(long nativePtr, int bandwidth);
	private native void setVideoEnabled(long nativePtr, boolean enabled);
	private native boolean getVideoEnabled(long nativePtr);
}
