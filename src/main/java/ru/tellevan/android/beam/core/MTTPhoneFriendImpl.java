/*
 * Wraps a native friend record and adds a selection flag for lists. Most methods forward to native
 * calls with the stored pointer, converting enums to and from ints and wrapping returned address
 * pointers. Static helpers parse logins and names out of SIP URIs and query the core, when
 * present, for the last chat message, message totals and unread counts. The instance versions of
 * those queries delegate to the static ones using this friend's address string.
 */
package ru.tellevan.android.beam.core;

import java.util.ArrayList;
import java.util.List;

import ru.tellevan.android.beam.MTTPhoneManager;
import ru.tellevan.android.beam.Selectable;

public class MTTPhoneFriendImpl implements MTTPhoneFriend, Selectable {
	
	private boolean selected = false;
	
	/**
	 * Only when this is true does finalize delete the native object, and none of the constructors
	 * here set it to true.
	 */
	boolean ownPtr = false;
	protected final long nativePtr;
	
	protected MTTPhoneFriendImpl() {
	    nativePtr = newMTTPhoneFriend(null);
	}
	
	protected MTTPhoneFriendImpl(long aNativePtr) {
		nativePtr = aNativePtr;
		ownPtr = false;        
	}
	
	public MTTPhoneFriendImpl(String friendUri) {
	    nativePtr = newMTTPhoneFriend(friendUri);
	}
	
	/**
	 * Frees the native object at garbage collection only if ownPtr is set; super.finalize is not
	 * called.
	 */
	@Override
	protected void finalize() throws Throwable {
	    if (ownPtr) {
		delete(nativePtr);
	    }
	}

	@Override
	public void setAddress(MTTPhoneAddress anAddress) {
		// The cast means only MTTPhoneAddressImpl arguments work, and any other implementation
		// throws ClassCastException.
		setAddress(nativePtr, ((MTTPhoneAddressImpl)anAddress).nativePtr);
	}

	@Override
	public MTTPhoneAddress getAddress() {
		return new MTTPhoneAddressImpl(getAddress(nativePtr));
	}

	@Override
	public void setIncSubscribePolicy(SubscribePolicy policy) {
		setIncSubscribePolicy(nativePtr, policy.mValue);
	}

	@Override
	public SubscribePolicy getIncSubscribePolicy() {
		return SubscribePolicy.fromInt(getIncSubscribePolicy(nativePtr));
	}

	@Override
	public void enableSubscribes(boolean enable) {
		enableSubscribes(nativePtr, enable);
	}

	@Override
	public boolean isSubscribesEnabled() {
		return isSubscribesEnabled(nativePtr);
	}

	@Override
	public OnlineStatus getStatus() {
		return OnlineStatus.fromInt(getStatus(nativePtr));
	}

	@Override
	public void edit() {
		edit(nativePtr);
	}

	@Override
	public void done() {
		done(nativePtr);		
	}

	@Override
	public int getId() {
		return getId(nativePtr);
	}
	
	/**
	 * Takes the text between an optional "sip:" and the first "@". For example, "sip:bob@host" and
	 * "bob@host" both give "bob", while input with no "@", or starting with "@", gives an empty
	 * string.
	 */
	public static String getLoginFromAddress(String srcUri){
		int sipIndex = srcUri.indexOf("sip:");
		int startIndex = (sipIndex >= 0) ? sipIndex + 4 : 0;
		int stopIndex  = srcUri.indexOf("@");

		String goalUri = "";
		if (stopIndex > 0) {
			goalUri = srcUri.substring(startIndex, stopIndex);
		}	
		
		return goalUri;
	}
	
	public static String getNameFromUri(String srcUri){
		int startIndex = srcUri.indexOf("sip:") + 4;
		int stopIndex  = srcUri.indexOf("@");

		// The domain is cut off only for the service's own domain
		boolean needCut = false;
		// With no "@", stopIndex + 1 is 0, so the whole string is compared with the domain.
		if ( srcUri.substring(stopIndex + 1).equals("voip.service.example") ) {
			needCut = true;
		}
		
		String goalUri = "";
		if (needCut) {
			if ((startIndex > 0) && (stopIndex > 0)) {
				goalUri = srcUri.substring(startIndex, stopIndex);
			}			
		} else {
			if (startIndex > 0) {
				goalUri = srcUri.substring(startIndex);
			}			
		}
		
		return goalUri;
	}

	@Override
	public MTTPhoneMessage getLastChatMessage(String currentUserSipUri) {
		
		// Delegates to the static overload, passing this friend's address string as the peer.
		return getLastChatMessage(this.getAddress().asStringUriOnly(), currentUserSipUri);
	}

	/**
	 * Asks the core for one message at offset 0 and returns null when the core is absent or the
	 * list is empty. Only the user gets a "sip:" scheme added; the friend value is just bracketed.
	 */
	public static MTTPhoneMessage getLastChatMessage(String friendSIPuri, String userSIPuri) {
		
		String currentUserSipUri = "<sip:"+userSIPuri+">";
		String friendUri = "<"+friendSIPuri+">";
		
		List<MTTPhoneMessage> lastMessage = new ArrayList<MTTPhoneMessage>();
		Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
		if (mcMaybe.hasValue()) {
			lastMessage = mcMaybe.getValue().getListMessageOffset(
					currentUserSipUri, 
					friendUri, 
					1, 
					0
				);
		}
		
		return (lastMessage.size() == 0) ? null : lastMessage.get(0);
	}
	
	/**
	 * Adds two history counts for the same user and peer pair that differ only in their second
	 * argument, 2 or 0. With no core the total stays 0.
	 */
	public static int getTotalMessages(String friendSIPuri, String userSIPuri) {
		
		String userUri = "<sip:"+userSIPuri+">";
		String peerUri = "<"+friendSIPuri+">"; 

		int total = 0;
		
		Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
		if (mcMaybe.hasValue()) {
			total += mcMaybe.getValue().getHistoryCount(
				1,
				2,
				userUri,
				peerUri
			);
			total += mcMaybe.getValue().getHistoryCount(
				1,
				0, 
				userUri,
				peerUri
			);
		}
		
		return total;
	}

	@Override
	public void renameFriend(String newDisplayName) {
		Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
		if (mcMaybe.hasValue()) {
			mcMaybe.getValue().setDisplaynameFriend( this, newDisplayName );
	   	}
	}

	@Override
	public int getUnreadMessages(String currentUserSipUri) {
		
		return getUnreadMessages(this.getAddress().asStringUriOnly(), currentUserSipUri);
	}
	
	/**
	 * Returns -1 rather than 0 when no core exists, which differs from a real count of zero.
	 * Unlike the other helpers, friendUri is passed to the core without brackets.
	 */
	public static int getUnreadMessages(String friendUri, String userUri) {
		String currentUserUri = "<sip:"+userUri+">";
		
		int total = -1;
		
		Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
		if (mcMaybe.hasValue()) {
			total = mcMaybe.getValue().getMessageNotreadedCount(currentUserUri, friendUri);
		}
		
		return total;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}
	
	@Override
	public void changeSelection() {
		this.selected = !selected;
	}
	
	/**
	 * Returns a pointer to a newly created native friend; uri may be null, as the no-argument
	 * constructor passes.
	 */
	private native long newMTTPhoneFriend(String uri);

	private native void delete(long nativePtr);
	
	private native long getAddress(long nativePtr);

	private native void setAddress(long nativePtr, long addressPtr);

	private native int getIncSubscribePolicy(long nativePtr);

	private native void setIncSubscribePolicy(long nativePtr, int policy);

	private native void enableSubscribes(long nativePtr, boolean enable);

	private native boolean isSubscribesEnabled(long nativePtr);

	private native int getStatus(long nativePtr);

	private native void edit(long nativePtr);

	private native void done(long nativePtr);
	
	private native int getId(long nativePtr);
}
