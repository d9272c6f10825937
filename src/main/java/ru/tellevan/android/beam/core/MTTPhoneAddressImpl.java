package ru.tellevan.android.beam.core;

public class MTTPhoneAddressImpl implements MTTPhoneAddress {

	protected final long nativePtr;

	protected MTTPhoneAddressImpl(long aNativePtr) {
		nativePtr = aNativePtr;
	}

	/**
	 * A new native address sip:userName@domain; displayName may be null.
	 */
	public MTTPhoneAddressImpl(String userName, String domain, String displayName) {
		nativePtr = newMTTPhoneAddress(userName, domain, displayName);
	}

	@Override
	public String asStringUriOnly() {
		return asStringUriOnly(nativePtr);
	}

	@Override
	public String getDisplayName() {
		return getDisplayName(nativePtr);
	}

	@Override
	public String getUserName() {
		return getUserName(nativePtr);
	}

	/**
	 * "\"Display Name\" <sip:user@domain>", or the URI alone when there is no display name.
	 */
	@Override
	public String toString() {
		return toString(nativePtr);
	}

	private native long newMTTPhoneAddress(String userName, String domain, String displayName);
	private native String asStringUriOnly(long nativePtr);
	private native String getDisplayName(long nativePtr);
	private native String getUserName(long nativePtr);
	private native String toString(long nativePtr);
}
