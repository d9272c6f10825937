// Stand-in for the native SIP engine: the native methods of core.MTTPhoneFriendImpl, run on
// MTTPhoneEngine.
package ru.tellevan.android.beam.stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.tellevan.android.beam.core.MTTPhoneFriendImpl;
import ru.tellevan.android.beam.stubs.engine.MTTPhoneEngine.Friend;

@Implements(value = MTTPhoneFriendImpl.class, isInAndroidSdk = false)
public class ShadowMTTPhoneFriendImpl {

	private static Friend friend(long ptr) {
		return MTTPhoneEngine.get(ptr);
	}

	@Implementation
	protected long newMTTPhoneFriend(String uri) {
		return MTTPhoneEngine.newFriend(uri);
	}

	@Implementation
	protected void delete(long ptr) {
		MTTPhoneEngine.free(ptr);
	}

	@Implementation
	protected long getAddress(long ptr) {
		return (friend(ptr).address == null) ? 0 : friend(ptr).address.ptr;
	}

	@Implementation
	protected void setAddress(long ptr, long addressPtr) {
		friend(ptr).address = MTTPhoneEngine.get(addressPtr);
	}

	@Implementation
	protected int getIncSubscribePolicy(long ptr) {
		return friend(ptr).policy;
	}

	@Implementation
	protected void setIncSubscribePolicy(long ptr, int policy) {
		friend(ptr).policy = policy;
	}

	@Implementation
	protected void enableSubscribes(long ptr, boolean enable) {
		friend(ptr).subscribes = enable;
	}

	@Implementation
	protected boolean isSubscribesEnabled(long ptr) {
		return friend(ptr).subscribes;
	}

	@Implementation
	protected int getStatus(long ptr) {
		return friend(ptr).status;
	}

	/** Changes apply at once; done() subscribes again. */
	@Implementation
	protected void edit(long ptr) {
	}

	@Implementation
	protected void done(long ptr) {
		MTTPhoneEngine.done(ptr);
	}

	@Implementation
	protected int getId(long ptr) {
		return friend(ptr).id;
	}
}
