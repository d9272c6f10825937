/*
 * Binds MTTPhoneCore to the native phone engine through one long handle created in the
 * constructor. Each method forwards its arguments, with that handle, to a private native method,
 * mostly of the same name; destroy uses delete, inviteAddressWithParams uses invite, and isIncall
 * reuses getCurrentCall. Objects cross the boundary as handles: incoming wrappers are cast to
 * their Impl class to read nativePtr, and returned handles are wrapped in new Impl objects, with 0
 * turned into null for the default account and the current call. Enum arguments go out as int
 * codes, and presence comes back through OnlineStatus.fromInt. The Java side keeps no state beyond
 * the handle.
 */
package ru.tellevan.android.beam.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MTTPhoneCoreImpl implements MTTPhoneCore {

	/**
	 * Set once in the constructor and passed first to every other native method.
	 */
	protected final long nativePtr;

	/**
	 * The native core keeps the listener and calls it from iterate().
	 */
	public MTTPhoneCoreImpl(MTTPhoneCoreListener listener) {
		nativePtr = newMTTPhoneCore(listener);
	}

	@Override
	public void iterate() {
		// The interface puts all engine work and listener callbacks inside this call, so events
		// fire on the thread that calls iterate.
		iterate(nativePtr);
	}

	@Override
	public void destroy() {
		// Maps to the native delete; nothing changes on the Java side, and nativePtr keeps its
		// value.
		delete(nativePtr);
	}

	@Override
	public void setDefaultProxyConfig(String userName, String password, String domain, String proxy) {
		setDefaultProxyConfig(nativePtr, userName, password, domain, proxy);
	}

	@Override
	public MTTPhoneProxyConfig getDefaultProxyConfig() {
		long ptr = getDefaultProxyConfig(nativePtr);
		// Handle 0 means no account has been set yet and becomes null. Any other value is wrapped
		// in a fresh object on each call, so two calls give two distinct wrappers for one account.
		return (ptr == 0) ? null : new MTTPhoneProxyConfigImpl(ptr);
	}

	@Override
	public void setNetworkReachable(boolean reachable) {
		setNetworkReachable(nativePtr, reachable);
	}

	@Override
	public void enablePayloadType(String mime, int rate, boolean enable) {
		enablePayloadType(nativePtr, mime, rate, enable);
	}

	@Override
	public void enableKeepAlive(boolean enable) {
		enableKeepAlive(nativePtr, enable);
	}

	@Override
	public void setUploadBandwidth(int bandwidth) {
		setUploadBandwidth(nativePtr, bandwidth);
	}

	@Override
	public void setDownloadBandwidth(int bandwidth) {
		setDownloadBandwidth(nativePtr, bandwidth);
	}

	@Override
	public int newAccount(String name, String data) {
		return newAccount(nativePtr, name, data);
	}

	@Override
	public void updateAccount(int id, String name, String data) {
		updateAccount(nativePtr, id, name, data);
	}

	@Override
	public void addAccountAddress(int id, String userName, String domain, String password, String name) {
		addAccountAddress(nativePtr, id, userName, domain, password, name);
	}

	@Override
	public String getAccountData(int id) {
		return getAccountData(nativePtr, id);
	}

	@Override
	public String getAccountPassword(int id) {
		return getAccountPassword(nativePtr, id);
	}

	@Override
	public int[] getListAccount() {
		return getListAccount(nativePtr);
	}

	@Override
	public int searchAccount(String name) {
		return searchAccount(nativePtr, name);
	}

	@Override
	public void deleteAccount(int id) {
		deleteAccount(nativePtr, id);
	}

	@Override
	public void inviteAddressWithParams(MTTPhoneProxyConfig proxyConfig, MTTPhoneAddress to, MTTPhoneCallParams params)
			throws MTTPhoneCoreException {
		// A null proxy config goes over as handle 0. The address and params must be the Impl
		// classes of this package: any other implementation fails the cast with
		// ClassCastException, and a null to or params throws NullPointerException before the
		// native call.
		invite(nativePtr, (proxyConfig == null) ? 0 : ((MTTPhoneProxyConfigImpl)proxyConfig).nativePtr,
				((MTTPhoneAddressImpl)to).nativePtr, ((MTTPhoneCallParamsImpl)params).nativePtr);
	}

	@Override
	public MTTPhoneCallParams createDefaultCallParameters() {
		// Wraps whatever handle the engine returns in a new object. The caller can adjust it with
		// setVideoEnabled or setAudioBandwidth before passing it to inviteAddressWithParams.
		return new MTTPhoneCallParamsImpl(createDefaultCallParameters(nativePtr));
	}

	@Override
	public MTTPhoneCall getCurrentCall() {
		long ptr = getCurrentCall(nativePtr);
		// With no call the handle is 0 and the result is null. Check for that before passing the
		// result to acceptCall, terminateCall or updateCall, because they read its nativePtr.
		return (ptr == 0) ? null : new MTTPhoneCallImpl(ptr);
	}

	@Override
	public boolean isIncall() {
		// Reads the same current-call handle as getCurrentCall but builds no wrapper: being in a
		// call means only that the handle is nonzero.
		return getCurrentCall(nativePtr) != 0;
	}

	@Override
	public boolean isInComingInvitePending() {
		return isInComingInvitePending(nativePtr);
	}

	@Override
	public void acceptCall(MTTPhoneCall call) throws MTTPhoneCoreException {
		acceptCall(nativePtr, ((MTTPhoneCallImpl)call).nativePtr);
	}

	@Override
	public void terminateCall(MTTPhoneCall call) {
		terminateCall(nativePtr, ((MTTPhoneCallImpl)call).nativePtr);
	}

	@Override
	public void updateCall(MTTPhoneCall call, MTTPhoneCallParams params) {
		// Null params become handle 0; the call itself must not be null, since its field is read.
		updateCall(nativePtr, ((MTTPhoneCallImpl)call).nativePtr, (params == null) ? 0 : ((MTTPhoneCallParamsImpl)params).nativePtr);
	}

	@Override
	public void muteMic(boolean muted) {
		muteMic(nativePtr, muted);
	}

	@Override
	public void sendDtmf(char number) {
		sendDtmf(nativePtr, number);
	}

	@Override
	public void stopDtmf() {
		stopDtmf(nativePtr);
	}

	@Override
	public List<MTTPhoneCallLog> getCallLogs() {
		List<MTTPhoneCallLog> logs = new ArrayList<MTTPhoneCallLog>();
		// Each returned handle becomes its own MTTPhoneCallLogImpl, kept in the engine's order in
		// a new mutable list.
		for (long ptr : getCallLogs(nativePtr)) {
			logs.add(new MTTPhoneCallLogImpl(ptr));
		}
		return logs;
	}

	@Override
	public void deleteCallLog(int id) {
		deleteCallLog(nativePtr, id);
	}

	@Override
	public boolean isYouMagic(String number) {
		return isYouMagic(nativePtr, number);
	}

	@Override
	public MTTPhoneChatRoom createChatRoom(String to, Context context) {
		// Only the target string goes to native code; the context stays with the Java chat room
		// wrapper.
		return new MTTPhoneChatRoomImpl(createChatRoom(nativePtr, to), context);
	}

	@Override
	public List<MTTPhoneMessage> getListMessageOffset(String localUri, String peerUri, int limit, int offset) {
		// The engine returns finished message objects. Arrays.asList gives a fixed-size view, so
		// copying it into an ArrayList lets callers add or remove entries.
		return new ArrayList<MTTPhoneMessage>(Arrays.asList(getListMessageOffset(nativePtr, localUri, peerUri, limit, offset)));
	}

	@Override
	public int getHistoryCount(int type, int dir, String localUri, String peerUri) {
		// Arguments pass through unchanged; for example, type 1 with dir 2 counts incoming chat
		// messages.
		return getHistoryCount(nativePtr, type, dir, localUri, peerUri);
	}

	@Override
	public String[] getHistoryAddresses(int type) {
		return getHistoryAddresses(nativePtr, type);
	}

	@Override
	public int getMessageNotreadedCount(String localUri, String peerUri) {
		return getMessageNotreadedCount(nativePtr, localUri, peerUri);
	}

	@Override
	public void setMessageStatus(int id, MessageStatus status) {
		// The status goes over as its toInt code, e.g. Readed as 2; a null status throws
		// NullPointerException here.
		setMessageStatus(nativePtr, id, status.toInt());
	}

	@Override
	public void clearMessages(String userName, String domain) {
		clearMessages(nativePtr, userName, domain);
	}

	@Override
	public List<MTTPhoneFriend> getFriends() {
		List<MTTPhoneFriend> friends = new ArrayList<MTTPhoneFriend>();
		for (long ptr : getFriends(nativePtr)) {
			// As in getCallLogs, each call creates new MTTPhoneFriendImpl wrappers, so repeated
			// calls give distinct objects for the same friend.
			friends.add(new MTTPhoneFriendImpl(ptr));
		}
		return friends;
	}

	@Override
	public void addFriend(MTTPhoneFriend friend) throws MTTPhoneCoreException {
		// The friend must be a MTTPhoneFriendImpl; any MTTPhoneCoreException comes from the native
		// method.
		addFriend(nativePtr, ((MTTPhoneFriendImpl)friend).nativePtr);
	}

	@Override
	public void removeFriend(MTTPhoneFriend friend) throws MTTPhoneCoreException {
		removeFriend(nativePtr, ((MTTPhoneFriendImpl)friend).nativePtr);
	}

	@Override
	public void setDisplaynameFriend(MTTPhoneFriend friend, String name) {
		setDisplaynameFriend(nativePtr, ((MTTPhoneFriendImpl)friend).nativePtr, name);
	}

	@Override
	public void sendSubscribes() {
		sendSubscribes(nativePtr);
	}

	@Override
	public OnlineStatus getPresenceInfo() {
		// A code OnlineStatus does not know comes back as Offline, so an unexpected value never
		// throws.
		return OnlineStatus.fromInt(getPresenceInfo(nativePtr));
	}

	@Override
	public void setPresenceInfo(int minutesAway, String alternativeContact, OnlineStatus status, boolean publish) {
		// The status is sent as its mValue code, e.g. Pending as 2; minutesAway and the contact
		// string pass through unchanged.
		setPresenceInfo(nativePtr, minutesAway, alternativeContact, status.mValue, publish);
	}

	private native long newMTTPhoneCore(MTTPhoneCoreListener listener);
	private native void iterate(long nativePtr);
	private native void delete(long nativePtr);
	private native void setDefaultProxyConfig(long nativePtr, String userName, String password, String domain, String proxy);
	private native long getDefaultProxyConfig(long nativePtr);
	private native void setNetworkReachable(long nativePtr, boolean reachable);
	private native void enablePayloadType(long nativePtr, String mime, int rate, boolean enable);
	private native void enableKeepAlive(long nativePtr, boolean enable);
	private native void setUploadBandwidth(long nativePtr, int bandwidth);
	private native void setDownloadBandwidth(long nativePtr, int bandwidth);
	private native int newAccount(long nativePtr, String name, String data);
	private native void updateAccount(long nativePtr, int id, String name, String data);
	private native void addAccountAddress(long nativePtr, int id, String userName, String domain, String password, String name);
	private native String getAccountData(long nativePtr, int id);
	private native String getAccountPassword(long nativePtr, int id);
	private native int[] getListAccount(long nativePtr);
	private native int searchAccount(long nativePtr, String name);
	private native void deleteAccount(long nativePtr, int id);
	private native void invite(long nativePtr, long proxyConfigPtr, long addressPtr, long paramsPtr) throws MTTPhoneCoreException;
	private native long createDefaultCallParameters(long nativePtr);
	private native long getCurrentCall(long nativePtr);
	private native boolean isInComingInvitePending(long nativePtr);
	private native void acceptCall(long nativePtr, long callPtr) throws MTTPhoneCoreException;
	private native void terminateCall(long nativePtr, long callPtr);
	private native void updateCall(long nativePtr, long callPtr, long paramsPtr);
	private native void muteMic(long nativePtr, boolean muted);
	private native void sendDtmf(long nativePtr, char number);
	private native void stopDtmf(long nativePtr);
	private native long[] getCallLogs(long nativePtr);
	private native void deleteCallLog(long nativePtr, int id);
	private native boolean isYouMagic(long nativePtr, String number);
	private native long createChatRoom(long nativePtr, String to);
	private native MTTPhoneMessage[] getListMessageOffset(long nativePtr, String localUri, String peerUri, int limit, int offset);
	private native int getHistoryCount(long nativePtr, int type, int dir, String localUri, String peerUri);
	private native String[] getHistoryAddresses(long nativePtr, int type);
	private native int getMessageNotreadedCount(long nativePtr, String localUri, String peerUri);
	private native void setMessageStatus(long nativePtr, int id, int status);
	private native void clearMessages(long nativePtr, String userName, String domain);
	private native long[] getFriends(long nativePtr);
	private native void addFriend(long nativePtr, long friendPtr) throws MTTPhoneCoreException;
	private native void removeFriend(long nativePtr, long friendPtr) throws MTTPhoneCoreException;
	private native void setDisplaynameFriend(long nativePtr, long friendPtr, String name);
	private native void sendSubscribes(long nativePtr);
	private native int getPresenceInfo(long nativePtr);
	private native void setPresenceInfo(long nativePtr, int minutesAway, String alternativeContact, int status, boolean publish);
}
