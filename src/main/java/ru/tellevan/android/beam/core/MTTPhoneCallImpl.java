/*
 * Wraps one engine call behind a long handle: each getter passes nativePtr to its native
 * counterpart and returns the value as it is, or wraps a returned handle in the matching Impl
 * class. MTTPhoneCoreImpl creates these from a nonzero getCurrentCall handle. It reads nativePtr
 * back to name the call it accepts, terminates or updates.
 */
package ru.tellevan.android.beam.core;

public class MTTPhoneCallImpl implements MTTPhoneCall {

	protected final long nativePtr;

	protected MTTPhoneCallImpl(long aNativePtr) {
		nativePtr = aNativePtr;
	}

	@Override
	public float getAverageQuality() {
		return getAverageQuality(nativePtr);
	}

	@Override
	public float getCurrentQuality() {
		return getCurrentQuality(nativePtr);
	}

	@Override
	public MTTPhoneCallLog getCallLog() {
		return new MTTPhoneCallLogImpl(getCallLog(nativePtr));
	}

	@Override
	public MTTPhoneCallParams getCurrentParamsCopy() {
		return new MTTPhoneCallParamsImpl(getCurrentParamsCopy(nativePtr));
	}

	@Override
	public CallDirection getDirection() {
		// The engine reports only a boolean, so every call maps to one of the two directions.
		return isIncoming(nativePtr) ? CallDirection.Incoming : CallDirection.Outgoing;
	}

	@Override
	public MTTPhoneAddress getRemoteAddress() {
		return new MTTPhoneAddressImpl(getRemoteAddress(nativePtr));
	}

	@Override
	public String[] getStreamDescription() {
		return getStreamDescription(nativePtr);
	}

	private native float getAverageQuality(long nativePtr);
	private native float getCurrentQuality(long nativePtr);
	private native long getCallLog(long nativePtr);
	private native long getCurrentParamsCopy(long nativePtr);
	private native boolean isIncoming(long nativePtr);
	private native long getRemoteAddress(long nativePtr);
	private native String[] getStreamDescription(long nativePtr);
}
