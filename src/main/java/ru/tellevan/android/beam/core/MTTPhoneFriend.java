package ru.tellevan.android.beam.core;

/**
 * A peer whose presence the core follows.
 */
public interface MTTPhoneFriend {

	/**
	 * What the core answers when this peer asks for our presence.
	 */
	enum SubscribePolicy {
		SPWait(0), SPDeny(1), SPAccept(2);

		public final int mValue;

		private SubscribePolicy(int value) {
			mValue = value;
		}

		/**
		 * An unknown code gives SPWait.
		 */
		public static SubscribePolicy fromInt(int value) {
			for (SubscribePolicy policy : values()) {
				if (policy.mValue == value) {
					return policy;
				}
			}
			return SPWait;
		}
	}

	void setAddress(MTTPhoneAddress address);
	MTTPhoneAddress getAddress();
	void setIncSubscribePolicy(SubscribePolicy policy);
	SubscribePolicy getIncSubscribePolicy();
	void enableSubscribes(boolean enable);
	boolean isSubscribesEnabled();
	OnlineStatus getStatus();
	/**
	 * Changes made between edit and done are sent to the peer on done.
	 */
	void edit();
	void done();
	int getId();
	MTTPhoneMessage getLastChatMessage(String currentUserSipUri);
	void renameFriend(String newDisplayName);
	int getUnreadMessages(String currentUserSipUri);
}
