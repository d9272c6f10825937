package ru.tellevan.android.beam.core;

import android.content.Context;

import java.util.List;

/**
 * The SIP phone engine. It does its work and reports to its MTTPhoneCoreListener only inside
 * iterate(), which MTTPhoneManager calls regularly. Account records are kept by the engine as
 * encoded strings under ids from 1; 0 means none. Chat messages share the history, and its ids,
 * with call logs; history type 1 is chat, and in getHistoryCount dir 2 is incoming and 0 outgoing.
 * History URIs may come in angle brackets; null matches any; peers match by user name.
 */
public interface MTTPhoneCore {

	enum GlobalState {
		GlobalOff, GlobalOn
	}

	enum RegistrationState {
		RegistrationProgress, RegistrationOk, RegistrationFailed
	}

	void iterate();
	/**
	 * Reports GlobalOff; the core is unusable afterwards.
	 */
	void destroy();

	/**
	 * Registers as sip:userName@domain, through proxy when it is not empty. Replaces the account
	 * set before.
	 */
	void setDefaultProxyConfig(String userName, String password, String domain, String proxy);
	/**
	 * Null until setDefaultProxyConfig.
	 */
	MTTPhoneProxyConfig getDefaultProxyConfig();
	/**
	 * Unreachable, the account is unregistered; reachable again, it registers anew.
	 */
	void setNetworkReachable(boolean reachable);
	void enablePayloadType(String mime, int rate, boolean enable);
	void enableKeepAlive(boolean enable);
	void setUploadBandwidth(int bandwidth);
	void setDownloadBandwidth(int bandwidth);

	int newAccount(String name, String data);
	void updateAccount(int id, String name, String data);
	void addAccountAddress(int id, String userName, String domain, String password, String name);
	/**
	 * The stored data with the "id" key added; null for an unknown id.
	 */
	String getAccountData(int id);
	String getAccountPassword(int id);
	int[] getListAccount();
	int searchAccount(String name);
	void deleteAccount(int id);

	/**
	 * A null proxy config calls through the default one. Without a registered account the call
	 * ends in Error.
	 */
	void inviteAddressWithParams(MTTPhoneProxyConfig proxyConfig, MTTPhoneAddress to, MTTPhoneCallParams params) throws MTTPhoneCoreException;
	MTTPhoneCallParams createDefaultCallParameters();
	MTTPhoneCall getCurrentCall();
	boolean isIncall();
	boolean isInComingInvitePending();
	void acceptCall(MTTPhoneCall call) throws MTTPhoneCoreException;
	void terminateCall(MTTPhoneCall call);
	/**
	 * Null params keep the call's own.
	 */
	void updateCall(MTTPhoneCall call, MTTPhoneCallParams params);
	void muteMic(boolean muted);
	void sendDtmf(char number);
	void stopDtmf();
	List<MTTPhoneCallLog> getCallLogs();
	/**
	 * Deletes a call log or chat message.
	 */
	void deleteCallLog(int id);
	/**
	 * Whether the number, without '+', is in the service's own number range.
	 */
	boolean isYouMagic(String number);

	MTTPhoneChatRoom createChatRoom(String to, Context context);
	/**
	 * Newest first.
	 */
	List<MTTPhoneMessage> getListMessageOffset(String localUri, String peerUri, int limit, int offset);
	int getHistoryCount(int type, int dir, String localUri, String peerUri);
	String[] getHistoryAddresses(int type);
	int getMessageNotreadedCount(String localUri, String peerUri);
	void setMessageStatus(int id, MessageStatus status);
	void clearMessages(String userName, String domain);

	List<MTTPhoneFriend> getFriends();
	void addFriend(MTTPhoneFriend friend) throws MTTPhoneCoreException;
	void removeFriend(MTTPhoneFriend friend) throws MTTPhoneCoreException;
	void setDisplaynameFriend(MTTPhoneFriend friend, String name);
	/**
	 * Asks every friend with subscribes enabled for its presence again.
	 */
	void sendSubscribes();
	OnlineStatus getPresenceInfo();
	void setPresenceInfo(int minutesAway, String alternativeContact, OnlineStatus status, boolean publish);
}
