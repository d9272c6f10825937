// Stand-in for the native SIP engine: the native method of core.MTTPhoneProxyConfigImpl, run on
// MTTPhoneEngine.
package ru.tellevan.android.beam.stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.tellevan.android.beam.core.MTTPhoneProxyConfigImpl;

@Implements(value = MTTPhoneProxyConfigImpl.class, isInAndroidSdk = false)
public class ShadowMTTPhoneProxyConfigImpl {

	@Implementation
	protected String getDomain(long ptr) {
		return MTTPhoneEngine.<MTTPhoneEngine.ProxyConfig>get(ptr).identity.domain;
	}
}
