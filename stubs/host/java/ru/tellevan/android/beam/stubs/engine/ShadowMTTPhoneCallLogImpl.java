// Stand-in for the native SIP engine: the native methods of core.MTTPhoneCallLogImpl, run on
// MTTPhoneEngine.
package ru.tellevan.android.beam.stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.tellevan.android.beam.core.MTTPhoneCallLogImpl;
import ru.tellevan.android.beam.stubs.engine.MTTPhoneEngine.Entry;

@Implements(value = MTTPhoneCallLogImpl.class, isInAndroidSdk = false)
public class ShadowMTTPhoneCallLogImpl {

	private static Entry log(long ptr) {
		return MTTPhoneEngine.get(ptr);
	}

	@Implementation
	protected String getDtmf(long ptr) {
		return log(ptr).dtmf;
	}

	@Implementation
	protected int getDuration(long ptr) {
		return log(ptr).duration;
	}

	@Implementation
	protected long getFrom(long ptr) {
		return log(ptr).incoming ? log(ptr).peer.ptr : log(ptr).local.ptr;
	}

	@Implementation
	protected int getId(long ptr) {
		return log(ptr).id;
	}

	@Implementation
	protected long getStartDate(long ptr) {
		return log(ptr).time / 1000;
	}

	@Implementation
	protected int getStatus(long ptr) {
		return log(ptr).status;
	}

	@Implementation
	protected long getTo(long ptr) {
		return log(ptr).incoming ? log(ptr).local.ptr : log(ptr).peer.ptr;
	}

	@Implementation
	protected boolean isIncoming(long ptr) {
		return log(ptr).incoming;
	}
}
