// Stand-in for the native SIP engine: the native methods of core.MTTPhoneCallParamsImpl, run on
// MTTPhoneEngine.
package ru.tellevan.android.beam.stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.tellevan.android.beam.core.MTTPhoneCallParamsImpl;
import ru.tellevan.android.beam.stubs.engine.MTTPhoneEngine.Params;

@Implements(value = MTTPhoneCallParamsImpl.class, isInAndroidSdk = false)
public class ShadowMTTPhoneCallParamsImpl {

	private static Params params(long ptr) {
		return MTTPhoneEngine.get(ptr);
	}

	@Implementation
	protected void setAudioBandwidth(long ptr, int bandwidth) {
		params(ptr).audioBandwidth = bandwidth;
	}

	@Implementation
	protected void setVideoEnabled(long ptr, boolean enabled) {
		params(ptr).video = enabled;
	}

	@Implementation
	protected boolean getVideoEnabled(long ptr) {
		return params(ptr).video;
	}
}
