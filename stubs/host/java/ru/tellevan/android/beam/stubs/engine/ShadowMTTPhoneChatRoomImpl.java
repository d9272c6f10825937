// Stand-in for the native SIP engine: the native methods of core.MTTPhoneChatRoomImpl, run on
// MTTPhoneEngine.
package ru.tellevan.android.beam.stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.tellevan.android.beam.core.MTTPhoneChatRoomImpl;

@Implements(value = MTTPhoneChatRoomImpl.class, isInAndroidSdk = false)
public class ShadowMTTPhoneChatRoomImpl {

	@Implementation
	protected long getPeerAddress(long ptr) {
		return MTTPhoneEngine.<MTTPhoneEngine.Room>get(ptr).peer.ptr;
	}

	/** Stores the message, delivered when registered; gives its id. */
	@Implementation
	protected String sendMessage(long ptr, String message) {
		return MTTPhoneEngine.sendMessage(ptr, message);
	}
}
