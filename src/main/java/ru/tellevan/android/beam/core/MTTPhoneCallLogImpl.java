/*
 * Wraps a native call-log record held as a pointer and reads each field through a private native
 * accessor that takes that pointer. Address fields come back as new address wrappers around native
 * pointers, and the duration is scaled by 1000. Logs compare so that later start dates sort first.
 * A static helper fetches all call logs from the core, when one is available, and keeps those
 * whose id appears in a given array.
 */
package ru.tellevan.android.beam.core;

import java.util.ArrayList;
import java.util.List;

import ru.tellevan.android.beam.MTTPhoneManager;

public class MTTPhoneCallLogImpl implements MTTPhoneCallLog {

	protected final long nativePtr;
	
	public MTTPhoneCallLogImpl(long aNativePtr) {
		nativePtr = aNativePtr;
	}
	
	@Override
	public CallDirection getDirection() {
		boolean res = isIncoming(nativePtr);
		return (res) ? CallDirection.Incoming : CallDirection.Outgoing;
	}
	
	@Override
	public MTTPhoneAddress getFrom() {
		return new MTTPhoneAddressImpl(getFrom(nativePtr));
	}
	
	@Override
	public MTTPhoneAddress getTo() {
		return new MTTPhoneAddressImpl(getTo(nativePtr));
	}

	@Override
	public CallStatus getStatus() {
		int status = getStatus(nativePtr);
		return MTTPhoneCallLog.CallStatus.fromInt(status);
	}
	
	@Override
	public long getStartDate() {
		return getStartDate(nativePtr);
	}

	@Override
	public String getDtmf() {
		return getDtmf(nativePtr);
	}

	@Override
	public int getId() {
		return getId(nativePtr);
	}

	@Override
	public int getDuration() {
		// The native value is multiplied by 1000, so a native 12 is returned as 12000.
		return getDuration(nativePtr) * 1000;
	}

	@Override
	public int compareTo(final MTTPhoneCallLog another) {
		final long lhsDate = this.getStartDate();
		final long rhsDate = another.getStartDate();
		int result;
		if (lhsDate < rhsDate)
			result = 1;
		else if (lhsDate > rhsDate)
			result = -1;
		else
			result = 0;
		return result;
	}
	
	/**
	 * Returns an empty list when the core is absent. Otherwise it keeps the core's order and
	 * filters with a linear id scan per log, so the cost grows with the number of logs times the
	 * number of ids.
	 */
	public static List<MTTPhoneCallLog> getCallLogsForIds(final Integer[] ids) {
		final Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
		List<MTTPhoneCallLog> result = new ArrayList<MTTPhoneCallLog>();
		if (mcMaybe.hasValue()) {
			List<MTTPhoneCallLog> logs = mcMaybe.getValue().getCallLogs();
			int l = logs.size();
			for (int i = 0; i < l; i++) {
				MTTPhoneCallLog current = logs.get(i);
				if (idInList(ids, current.getId()))
					result.add(current);
			}
		}
		return result;
	}
	
	/**
	 * An empty array yields false. A null element in ids throws NullPointerException when it is
	 * unboxed for the comparison.
	 */
	private static boolean idInList(final Integer[] ids, final int id) {
		boolean result = false;
		for (int i : ids) {
			if (id == i) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	private native String getDtmf(long nativePtr);

	private native int getDuration(long nativePtr);

	private native long getFrom(long nativePtr);

	private native int getId(long nativePtr);

	private native long getStartDate(long nativePtr);

	private native int getStatus(long nativePtr);

	private native long getTo(long nativePtr);

	private native boolean isIncoming(long nativePtr);
}
