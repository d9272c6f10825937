// Stand-in for the native SIP engine: the native methods of core.MTTPhoneCallImpl, run on
// MTTPhoneEngine.
package ru.tellevan.android.beam.stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.tellevan.android.beam.core.MTTPhoneCallImpl;
import ru.tellevan.android.beam.stubs.engine.MTTPhoneEngine.Call;

@Implements(value = MTTPhoneCallImpl.class, isInAndroidSdk = false)
public class ShadowMTTPhoneCallImpl {

	private static Call call(long ptr) {
		return MTTPhoneEngine.get(ptr);
	}

	@Implementation
	protected float getAverageQuality(long ptr) {
		return call(ptr).quality;
	}

	@Implementation
	protected float getCurrentQuality(long ptr) {
		return call(ptr).quality;
	}

	@Implementation
	protected long getCallLog(long ptr) {
		return call(ptr).log.ptr;
	}

	@Implementation
	protected long getCurrentParamsCopy(long ptr) {
		return call(ptr).params.copy().ptr;
	}

	@Implementation
	protected boolean isIncoming(long ptr) {
		return call(ptr).log.incoming;
	}

	@Implementation
	protected long getRemoteAddress(long ptr) {
		return call(ptr).log.peer.ptr;
	}

	@Implementation
	protected String[] getStreamDescription(long ptr) {
		return (call(ptr).quality > 0) ? call(ptr).stream : null;
	}
}
