/*
 * Wraps an engine account handle; getDomain asks the engine, and MTTPhoneCoreImpl reads nativePtr
 * when inviting.
 */
package ru.tellevan.android.beam.core;

public class MTTPhoneProxyConfigImpl implements MTTPhoneProxyConfig {

	protected final long nativePtr;

	protected MTTPhoneProxyConfigImpl(long aNativePtr) {
		nativePtr = aNativePtr;
	}

	@Override
	public String getDomain() {
		return getDomain(nativePtr);
	}

	private native String getDomain(long nativePtr);
}
