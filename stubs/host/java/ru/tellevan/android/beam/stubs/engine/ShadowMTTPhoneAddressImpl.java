// Stand-in for the native SIP engine: the native methods of core.MTTPhoneAddressImpl, run on
// MTTPhoneEngine.
package ru.tellevan.android.beam.stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.tellevan.android.beam.core.MTTPhoneAddressImpl;
import ru.tellevan.android.beam.stubs.engine.MTTPhoneEngine.Address;

@Implements(value = MTTPhoneAddressImpl.class, isInAndroidSdk = false)
public class ShadowMTTPhoneAddressImpl {

	private static Address address(long ptr) {
		return MTTPhoneEngine.get(ptr);
	}

	@Implementation
	protected long newMTTPhoneAddress(String userName, String domain, String displayName) {
		return new Address(userName, domain, displayName).ptr;
	}

	@Implementation
	protected String asStringUriOnly(long ptr) {
		return address(ptr).uri();
	}

	@Implementation
	protected String getDisplayName(long ptr) {
		return address(ptr).display;
	}

	@Implementation
	protected String getUserName(long ptr) {
		return address(ptr).user;
	}

	@Implementation
	protected String toString(long ptr) {
		return address(ptr).toString();
	}
}
