// Stand-in for the native SIP engine: the native methods of core.MTTPhoneCoreImpl, run on
// MTTPhoneEngine.
package ru.tellevan.android.beam.stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import ru.tellevan.android.beam.core.MTTPhoneCoreException;
import ru.tellevan.android.beam.core.MTTPhoneCoreImpl;
import ru.tellevan.android.beam.core.MTTPhoneCoreListener;
import ru.tellevan.android.beam.core.MTTPhoneMessage;
import ru.tellevan.android.beam.stubs.engine.MTTPhoneEngine.Core;
import ru.tellevan.android.beam.stubs.engine.MTTPhoneEngine.Params;
import ru.tellevan.android.beam.stubs.engine.MTTPhoneEngine.Room;

@Implements(value = MTTPhoneCoreImpl.class, isInAndroidSdk = false)
public class ShadowMTTPhoneCoreImpl {

	@RealObject
	private MTTPhoneCoreImpl realCore;

	private static Core core(long ptr) {
		return MTTPhoneEngine.get(ptr);
	}

	@Implementation
	protected long newMTTPhoneCore(MTTPhoneCoreListener listener) {
		return MTTPhoneEngine.newCore(listener, realCore);
	}

	@Implementation
	protected void iterate(long ptr) {
		MTTPhoneEngine.iterate(ptr);
	}

	@Implementation
	protected void delete(long ptr) {
		MTTPhoneEngine.delete(ptr);
	}

	@Implementation
	protected void setDefaultProxyConfig(long ptr, String userName, String password, String domain, String proxy) {
		MTTPhoneEngine.setDefaultProxyConfig(ptr, userName, password, domain, proxy);
	}

	@Implementation
	protected long getDefaultProxyConfig(long ptr) {
		return (core(ptr).cfg == null) ? 0 : core(ptr).cfg.ptr;
	}

	@Implementation
	protected void setNetworkReachable(long ptr, boolean reachable) {
		MTTPhoneEngine.setNetworkReachable(ptr, reachable);
	}

	@Implementation
	protected void enablePayloadType(long ptr, String mime, int rate, boolean enable) {
		core(ptr).payloads.put(mime + "/" + rate, enable);
	}

	@Implementation
	protected void enableKeepAlive(long ptr, boolean enable) {
		core(ptr).keepAlive = enable;
	}

	@Implementation
	protected void setUploadBandwidth(long ptr, int bandwidth) {
		core(ptr).uploadBandwidth = bandwidth;
	}

	@Implementation
	protected void setDownloadBandwidth(long ptr, int bandwidth) {
		core(ptr).downloadBandwidth = bandwidth;
	}

	@Implementation
	protected int newAccount(long ptr, String name, String data) {
		return MTTPhoneEngine.newAccount(name, data);
	}

	@Implementation
	protected void updateAccount(long ptr, int id, String name, String data) {
		MTTPhoneEngine.updateAccount(id, name, data);
	}

	@Implementation
	protected void addAccountAddress(long ptr, int id, String userName, String domain, String password, String name) {
		MTTPhoneEngine.addAccountAddress(id, password, name);
	}

	@Implementation
	protected String getAccountData(long ptr, int id) {
		return MTTPhoneEngine.getAccountData(id);
	}

	@Implementation
	protected String getAccountPassword(long ptr, int id) {
		return MTTPhoneEngine.getAccountPassword(id);
	}

	@Implementation
	protected int[] getListAccount(long ptr) {
		return MTTPhoneEngine.getListAccount();
	}

	@Implementation
	protected int searchAccount(long ptr, String name) {
		return MTTPhoneEngine.searchAccount(name);
	}

	@Implementation
	protected void deleteAccount(long ptr, int id) {
		MTTPhoneEngine.deleteAccount(id);
	}

	@Implementation
	protected void invite(long ptr, long proxyConfigPtr, long addressPtr, long paramsPtr) throws MTTPhoneCoreException {
		MTTPhoneEngine.invite(ptr, proxyConfigPtr, addressPtr, paramsPtr);
	}

	@Implementation
	protected long createDefaultCallParameters(long ptr) {
		return new Params().ptr;
	}

	@Implementation
	protected long getCurrentCall(long ptr) {
		return (core(ptr).call == null) ? 0 : core(ptr).call.ptr;
	}

	@Implementation
	protected boolean isInComingInvitePending(long ptr) {
		MTTPhoneEngine.Call call = core(ptr).call;
		return call != null && call.log.incoming && call.connectedAt == 0;
	}

	@Implementation
	protected void acceptCall(long ptr, long callPtr) throws MTTPhoneCoreException {
		MTTPhoneEngine.acceptCall(ptr, callPtr);
	}

	@Implementation
	protected void terminateCall(long ptr, long callPtr) {
		MTTPhoneEngine.terminateCall(ptr, callPtr);
	}

	@Implementation
	protected void updateCall(long ptr, long callPtr, long paramsPtr) {
		if (paramsPtr != 0) {
			MTTPhoneEngine.<MTTPhoneEngine.Call>get(callPtr).params = MTTPhoneEngine.<Params>get(paramsPtr).copy();
		}
	}

	@Implementation
	protected void muteMic(long ptr, boolean muted) {
		core(ptr).muted = muted;
	}

	@Implementation
	protected void sendDtmf(long ptr, char number) {
		MTTPhoneEngine.sendDtmf(ptr, number);
	}

	/** No tone is played, so there is none to stop. */
	@Implementation
	protected void stopDtmf(long ptr) {
	}

	@Implementation
	protected long[] getCallLogs(long ptr) {
		return MTTPhoneEngine.getCallLogs();
	}

	@Implementation
	protected void deleteCallLog(long ptr, int id) {
		MTTPhoneEngine.deleteCallLog(id);
	}

	/** The service's own numbers start with 88314. */
	@Implementation
	protected boolean isYouMagic(long ptr, String number) {
		return number.startsWith("88314");
	}

	@Implementation
	protected long createChatRoom(long ptr, String to) {
		return new Room(MTTPhoneEngine.parse(to)).ptr;
	}

	@Implementation
	protected MTTPhoneMessage[] getListMessageOffset(long ptr, String localUri, String peerUri, int limit, int offset) {
		return MTTPhoneEngine.getListMessageOffset(localUri, peerUri, limit, offset);
	}

	@Implementation
	protected int getHistoryCount(long ptr, int type, int dir, String localUri, String peerUri) {
		return MTTPhoneEngine.getHistoryCount(type, dir, localUri, peerUri);
	}

	@Implementation
	protected String[] getHistoryAddresses(long ptr, int type) {
		return MTTPhoneEngine.getHistoryAddresses(type);
	}

	@Implementation
	protected int getMessageNotreadedCount(long ptr, String localUri, String peerUri) {
		return MTTPhoneEngine.getMessageNotreadedCount(localUri, peerUri);
	}

	@Implementation
	protected void setMessageStatus(long ptr, int id, int status) {
		MTTPhoneEngine.setMessageStatus(id, status);
	}

	@Implementation
	protected void clearMessages(long ptr, String userName, String domain) {
		MTTPhoneEngine.clearMessages(userName);
	}

	@Implementation
	protected long[] getFriends(long ptr) {
		return MTTPhoneEngine.getFriends();
	}

	@Implementation
	protected void addFriend(long ptr, long friendPtr) throws MTTPhoneCoreException {
		MTTPhoneEngine.addFriend(ptr, friendPtr);
	}

	@Implementation
	protected void removeFriend(long ptr, long friendPtr) throws MTTPhoneCoreException {
		MTTPhoneEngine.removeFriend(friendPtr);
	}

	@Implementation
	protected void setDisplaynameFriend(long ptr, long friendPtr, String name) {
		MTTPhoneEngine.<MTTPhoneEngine.Friend>get(friendPtr).address.display = name;
	}

	@Implementation
	protected void sendSubscribes(long ptr) {
		MTTPhoneEngine.sendSubscribes(ptr);
	}

	@Implementation
	protected int getPresenceInfo(long ptr) {
		return core(ptr).presence;
	}

	/** Our presence is kept; with no presence server a publish is only counted. */
	@Implementation
	protected void setPresenceInfo(long ptr, int minutesAway, String alternativeContact, int status, boolean publish) {
		core(ptr).presence = status;
		if (publish) {
			core(ptr).publishes++;
		}
	}
}
