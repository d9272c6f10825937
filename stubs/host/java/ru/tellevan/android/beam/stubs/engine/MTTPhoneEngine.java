// Stand-in for the native SIP engine library behind the core.*Impl native methods: a plain
// in-memory engine (no network, no media) reached through the Robolectric shadows of this
// package. The static methods under "Host side" act as the outside world: a caller, a peer who
// answers or hangs up, a sender of chat messages, a peer's presence.
package ru.tellevan.android.beam.stubs.engine;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import ru.tellevan.android.beam.core.MTTPhoneAddressImpl;
import ru.tellevan.android.beam.core.MTTPhoneCall;
import ru.tellevan.android.beam.core.MTTPhoneCallImpl;
import ru.tellevan.android.beam.core.MTTPhoneCallLog.CallStatus;
import ru.tellevan.android.beam.core.MTTPhoneChatRoomImpl;
import ru.tellevan.android.beam.core.MTTPhoneCore;
import ru.tellevan.android.beam.core.MTTPhoneCoreException;
import ru.tellevan.android.beam.core.MTTPhoneCoreListener;
import ru.tellevan.android.beam.core.MTTPhoneFriend.SubscribePolicy;
import ru.tellevan.android.beam.core.MTTPhoneFriendImpl;
import ru.tellevan.android.beam.core.MTTPhoneMessage;
import ru.tellevan.android.beam.core.MTTPhoneMessageItem;
import ru.tellevan.android.beam.core.MTTUri;
import ru.tellevan.android.beam.core.MessageStatus;
import ru.tellevan.android.beam.core.OnlineStatus;
import ru.tellevan.android.system.StringConstructor;

/**
 * Every engine object lives in one map under its pointer. Accounts, the history (call logs and
 * chat messages, one id sequence) and the friend list outlive a core, as the real engine's
 * database does. A core reports only from iterate(): registration goes Progress, then Ok (with a
 * password) or Failed on the next iterate; an outgoing call goes OutgoingInit, OutgoingProgress,
 * OutgoingRinging one iterate apart and waits for the peer (answerCall, endCall). Peers are
 * matched by user name.
 */
public class MTTPhoneEngine {

	private static final Map<Long, Object> objects = new ConcurrentHashMap<Long, Object>();
	private static final AtomicLong nextPtr = new AtomicLong(1);
	private static final TreeMap<Integer, Account> accounts = new TreeMap<Integer, Account>();
	private static final List<Entry> history = new ArrayList<Entry>();
	private static final List<Friend> friends = new ArrayList<Friend>();
	private static final Map<String, Integer> presence = new ConcurrentHashMap<String, Integer>();
	private static int nextAccountId = 1;
	private static int nextId = 1;
	private static Core core;
	/** The next outgoing call's peer can't be reached. */
	private static boolean nextUnreachable;
	/** The local address while no account is set. */
	private static final Address ANONYMOUS = new Address("anonymous", "anonymous.invalid", null);

	static class Obj {
		final long ptr = nextPtr.getAndIncrement();

		Obj() {
			objects.put(ptr, this);
		}
	}

	static class Address extends Obj {
		final String user;
		final String domain;
		String display;

		Address(String user, String domain, String display) {
			this.user = user;
			this.domain = domain;
			this.display = display;
		}

		String uri() {
			return "sip:" + user + "@" + domain;
		}

		@Override
		public String toString() {
			return (display == null) ? uri() : "\"" + display + "\" <" + uri() + ">";
		}
	}

	/** A call log (kind 0) or a chat message (kind 1). Time in ms, duration in s. */
	static class Entry extends Obj {
		final int id = nextId++;
		final int kind;
		final boolean incoming;
		final Address peer;
		final Address local;
		final long time = System.currentTimeMillis();
		int status;
		int duration;
		String dtmf;
		String text;

		Entry(int kind, boolean incoming, Address peer, Address local, int status) {
			this.kind = kind;
			this.incoming = incoming;
			this.peer = peer;
			this.local = local;
			this.status = status;
		}
	}

	static class Params extends Obj {
		int audioBandwidth;
		boolean video;

		Params copy() {
			Params copy = new Params();
			copy.audioBandwidth = audioBandwidth;
			copy.video = video;
			return copy;
		}
	}

	static class Call extends Obj {
		final Entry log;
		Params params;
		MTTPhoneCall.State state;
		long connectedAt;
		String[] stream;
		float quality;

		Call(Entry log, Params params) {
			this.log = log;
			this.params = params;
		}
	}

	static class ProxyConfig extends Obj {
		final Address identity;
		final String proxy;
		final String password;
		boolean registered;

		ProxyConfig(Address identity, String proxy, String password) {
			this.identity = identity;
			this.proxy = proxy;
			this.password = password;
		}
	}

	static class Room extends Obj {
		final Address peer;

		Room(Address peer) {
			this.peer = peer;
		}
	}

	static class Friend extends Obj {
		final int id = nextId++;
		Address address;
		int policy = SubscribePolicy.SPAccept.mValue;
		boolean subscribes = true;
		int status = OnlineStatus.Offline.mValue;
	}

	static class Account {
		String name;
		String data;
		String password;
	}

	static class Core extends Obj {
		final MTTPhoneCoreListener listener;
		final MTTPhoneCore lc;
		final List<Runnable> events = new ArrayList<Runnable>();
		final Map<String, Boolean> payloads = new LinkedHashMap<String, Boolean>();
		ProxyConfig cfg;
		boolean registering;
		boolean reachable = true;
		Call call;
		boolean keepAlive;
		boolean muted;
		int uploadBandwidth;
		int downloadBandwidth;
		int presence = OnlineStatus.Online.mValue;
		int publishes;

		Core(MTTPhoneCoreListener listener, MTTPhoneCore lc) {
			this.listener = listener;
			this.lc = lc;
		}

		Address local() {
			return (cfg == null) ? ANONYMOUS : cfg.identity;
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T get(long ptr) {
		return (T) objects.get(ptr);
	}

	/** Builds the Java wrapper of a native object, as JNI code would, whatever its constructor's access. */
	static <T> T wrap(Class<T> type, long ptr) {
		try {
			Constructor<T> constructor = type.getDeclaredConstructor(long.class);
			constructor.setAccessible(true);
			return constructor.newInstance(ptr);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads "sip:user@domain", "<sip:...>", "\"Name\" <sip:...>", "user@domain", or a number (then at sip.example). */
	static Address parse(String uri) {
		String s = uri.trim();
		String display = null;
		int lt = s.indexOf('<');
		if (lt >= 0) {
			display = s.substring(0, lt).replace("\"", "").trim();
			s = s.substring(lt + 1, s.indexOf('>', lt));
		}
		if (!s.startsWith("sip:")) {
			s = (s.indexOf('@') >= 0) ? "sip:" + s : MTTUri.getSIPUri(MTTUri.getLogin(s));
		}
		int at = s.indexOf('@');
		return new Address(s.substring(4, at), s.substring(at + 1), (display == null || display.length() == 0) ? null : display);
	}

	/** A null URI matches any address; otherwise the user names must be equal. */
	private static boolean matches(String uri, Address address) {
		return uri == null || MTTUri.getLogin(uri.replace("<", "")).equals(address.user);
	}

	private static MessageStatus messageStatus(int value) {
		for (MessageStatus status : MessageStatus.values()) {
			if (status.toInt() == value) {
				return status;
			}
		}
		return null;
	}

	// Core

	static synchronized long newCore(MTTPhoneCoreListener listener, MTTPhoneCore lc) {
		core = new Core(listener, lc);
		core.events.add(() -> listener.onGlobalStateChanged(MTTPhoneCore.GlobalState.GlobalOn));
		return core.ptr;
	}

	static void iterate(long ptr) {
		List<Runnable> due;
		synchronized (MTTPhoneEngine.class) {
			Core c = get(ptr);
			if (c.registering && c.reachable) {
				c.registering = false;
				c.cfg.registered = c.cfg.password.length() > 0;
				MTTPhoneCore.RegistrationState state = c.cfg.registered ? MTTPhoneCore.RegistrationState.RegistrationOk
						: MTTPhoneCore.RegistrationState.RegistrationFailed;
				String message = c.cfg.registered ? "Registration successful" : "Bad credentials";
				c.events.add(() -> c.listener.onRegistrationStateChanged(state, message));
			}
			if (c.call != null && c.call.state == MTTPhoneCall.State.OutgoingInit) {
				setState(c, c.call, MTTPhoneCall.State.OutgoingProgress, "Outgoing call in progress");
			} else if (c.call != null && c.call.state == MTTPhoneCall.State.OutgoingProgress && nextUnreachable) {
				nextUnreachable = false;
				endCall(c, CallStatus.Aborted, MTTPhoneCall.State.Error, "Temporarily Unavailable");
			} else if (c.call != null && c.call.state == MTTPhoneCall.State.OutgoingProgress) {
				setState(c, c.call, MTTPhoneCall.State.OutgoingRinging, "Remote ringing");
			}
			due = new ArrayList<Runnable>(c.events);
			c.events.clear();
		}
		for (Runnable event : due) {
			event.run();
		}
	}

	/** Reports what is pending and GlobalOff; a call still running ends first. */
	static void delete(long ptr) {
		synchronized (MTTPhoneEngine.class) {
			Core c = get(ptr);
			if (c.call != null) {
				endCall(c, c.call.connectedAt > 0 ? CallStatus.Sucess : CallStatus.Aborted, MTTPhoneCall.State.CallEnd, "Call terminated");
			}
			c.events.add(() -> c.listener.onGlobalStateChanged(MTTPhoneCore.GlobalState.GlobalOff));
			if (core == c) {
				core = null;
			}
		}
		iterate(ptr);
		objects.remove(ptr);
	}

	static void free(long ptr) {
		objects.remove(ptr);
	}

	static synchronized void setDefaultProxyConfig(long ptr, String userName, String password, String domain, String proxy) {
		Core c = get(ptr);
		c.cfg = new ProxyConfig(new Address(userName, domain, null), proxy, password);
		c.registering = true;
		c.events.add(() -> c.listener.onRegistrationStateChanged(MTTPhoneCore.RegistrationState.RegistrationProgress, "Registration in progress"));
	}

	static synchronized void setNetworkReachable(long ptr, boolean reachable) {
		Core c = get(ptr);
		c.reachable = reachable;
		if (c.cfg != null && !reachable && c.cfg.registered) {
			c.cfg.registered = false;
			c.registering = true;
			c.events.add(() -> c.listener.onRegistrationStateChanged(MTTPhoneCore.RegistrationState.RegistrationFailed, "Network unreachable"));
		} else if (c.cfg != null && reachable && c.registering) {
			c.events.add(() -> c.listener.onRegistrationStateChanged(MTTPhoneCore.RegistrationState.RegistrationProgress, "Registration in progress"));
		}
	}

	// Accounts

	static synchronized int newAccount(String name, String data) {
		Account account = new Account();
		account.name = name;
		account.data = data;
		accounts.put(nextAccountId, account);
		return nextAccountId++;
	}

	static synchronized void updateAccount(int id, String name, String data) {
		if (accounts.containsKey(id)) {
			accounts.get(id).name = name;
			accounts.get(id).data = data;
		}
	}

	static synchronized void addAccountAddress(int id, String password, String name) {
		if (accounts.containsKey(id)) {
			accounts.get(id).password = password;
			accounts.get(id).name = name;
		}
	}

	static synchronized String getAccountData(int id) {
		return accounts.containsKey(id) ? StringConstructor.addStringKey(accounts.get(id).data, "id", String.valueOf(id)) : null;
	}

	static synchronized String getAccountPassword(int id) {
		return accounts.containsKey(id) ? accounts.get(id).password : null;
	}

	static synchronized int[] getListAccount() {
		int[] ids = new int[accounts.size()];
		int i = 0;
		for (int id : accounts.keySet()) {
			ids[i++] = id;
		}
		return ids;
	}

	static synchronized int searchAccount(String name) {
		for (Map.Entry<Integer, Account> account : accounts.entrySet()) {
			if (account.getValue().name != null && account.getValue().name.equals(name)) {
				return account.getKey();
			}
		}
		return 0;
	}

	static synchronized void deleteAccount(int id) {
		accounts.remove(id);
	}

	// Calls

	private static void setState(Core c, Call call, MTTPhoneCall.State state, String message) {
		call.state = state;
		c.events.add(() -> c.listener.onCallStateChanged(wrap(MTTPhoneCallImpl.class, call.ptr), state, message));
	}

	/** The log gets its status and duration and joins the history before the end is reported. */
	private static void endCall(Core c, CallStatus status, MTTPhoneCall.State state, String message) {
		Call call = c.call;
		call.log.status = status.toInt();
		if (call.connectedAt > 0) {
			call.log.duration = (int) ((System.currentTimeMillis() - call.connectedAt) / 1000);
		}
		call.quality = 0;
		history.add(call.log);
		c.call = null;
		setState(c, call, state, message);
	}

	/** The first enabled codec carries the audio; with none the call fails. */
	private static void connect(Core c) {
		Call call = c.call;
		for (Map.Entry<String, Boolean> payload : c.payloads.entrySet()) {
			if (payload.getValue() && call.stream == null) {
				call.stream = payload.getKey().split("/");
			}
		}
		if (call.stream == null) {
			endCall(c, CallStatus.Aborted, MTTPhoneCall.State.Error, "Incompatible media parameters");
		} else {
			call.connectedAt = System.currentTimeMillis();
			setState(c, call, MTTPhoneCall.State.Connected, "Connected");
			// Media stays in memory, so nothing is lost.
			call.quality = 5;
			setState(c, call, MTTPhoneCall.State.StreamsRunning, "Streams running");
		}
	}

	static synchronized void invite(long ptr, long proxyConfigPtr, long addressPtr, long paramsPtr) throws MTTPhoneCoreException {
		Core c = get(ptr);
		if (c.call != null) {
			throw new MTTPhoneCoreException("Already in call");
		}
		ProxyConfig cfg = (proxyConfigPtr == 0) ? c.cfg : MTTPhoneEngine.<ProxyConfig>get(proxyConfigPtr);
		Params params = MTTPhoneEngine.<Params>get(paramsPtr);
		c.call = new Call(new Entry(0, false, get(addressPtr), c.local(), CallStatus.Aborted.toInt()), params.copy());
		setState(c, c.call, MTTPhoneCall.State.OutgoingInit, "Starting outgoing call");
		if (cfg == null || !cfg.registered) {
			endCall(c, CallStatus.Aborted, MTTPhoneCall.State.Error, "Not registered");
		}
	}

	static synchronized void acceptCall(long ptr, long callPtr) throws MTTPhoneCoreException {
		Core c = get(ptr);
		if (c.call == null || c.call.ptr != callPtr || !c.call.log.incoming || c.call.connectedAt > 0) {
			throw new MTTPhoneCoreException("No incoming call to accept");
		}
		connect(c);
	}

	static synchronized void terminateCall(long ptr, long callPtr) {
		Core c = get(ptr);
		if (c.call != null && c.call.ptr == callPtr) {
			CallStatus status = (c.call.connectedAt > 0) ? CallStatus.Sucess : c.call.log.incoming ? CallStatus.Declined : CallStatus.Aborted;
			endCall(c, status, MTTPhoneCall.State.CallEnd, "Call terminated");
		}
	}

	static synchronized void sendDtmf(long ptr, char number) {
		Core c = get(ptr);
		if (c.call != null) {
			c.call.log.dtmf = (c.call.log.dtmf == null ? "" : c.call.log.dtmf) + number;
		}
	}

	static synchronized long[] getCallLogs() {
		List<Long> ptrs = new ArrayList<Long>();
		for (Entry entry : history) {
			if (entry.kind == 0) {
				ptrs.add(entry.ptr);
			}
		}
		long[] result = new long[ptrs.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ptrs.get(i);
		}
		return result;
	}

	static synchronized void deleteCallLog(int id) {
		history.removeIf(entry -> entry.id == id);
	}

	// Chat

	static synchronized String sendMessage(long roomPtr, String text) {
		Room room = get(roomPtr);
		Core c = core;
		boolean registered = c != null && c.cfg != null && c.cfg.registered;
		Entry entry = new Entry(1, false, room.peer, (c == null) ? ANONYMOUS : c.local(),
				(registered ? MessageStatus.Delivered : MessageStatus.Undelivered).toInt());
		entry.text = text;
		history.add(entry);
		return String.valueOf(entry.id);
	}

	static synchronized MTTPhoneMessage[] getListMessageOffset(String localUri, String peerUri, int limit, int offset) {
		List<MTTPhoneMessage> result = new ArrayList<MTTPhoneMessage>();
		for (int i = history.size() - 1; i >= 0 && result.size() < limit; i--) {
			Entry e = history.get(i);
			if (e.kind == 1 && matches(localUri, e.local) && matches(peerUri, e.peer) && offset-- <= 0) {
				result.add(new MTTPhoneMessageItem(e.peer.uri(), e.id, e.incoming ? 1 : 0, messageStatus(e.status), e.time, e.text));
			}
		}
		return result.toArray(new MTTPhoneMessage[0]);
	}

	static synchronized int getHistoryCount(int type, int dir, String localUri, String peerUri) {
		int count = 0;
		for (Entry e : history) {
			if (e.kind == type && e.incoming == (dir == 2) && matches(localUri, e.local) && matches(peerUri, e.peer)) {
				count++;
			}
		}
		return count;
	}

	static synchronized String[] getHistoryAddresses(int type) {
		LinkedHashSet<String> uris = new LinkedHashSet<String>();
		for (Entry e : history) {
			if (e.kind == type) {
				uris.add(e.peer.uri());
			}
		}
		return uris.toArray(new String[0]);
	}

	static synchronized int getMessageNotreadedCount(String localUri, String peerUri) {
		int count = 0;
		for (Entry e : history) {
			if (e.kind == 1 && e.incoming && e.status != MessageStatus.Readed.toInt() && matches(localUri, e.local) && matches(peerUri, e.peer)) {
				count++;
			}
		}
		return count;
	}

	static synchronized void setMessageStatus(int id, int status) {
		for (Entry e : history) {
			if (e.id == id) {
				e.status = status;
			}
		}
	}

	static synchronized void clearMessages(String userName) {
		history.removeIf(entry -> entry.kind == 1 && entry.peer.user.equals(userName));
	}

	// Friends and presence

	static synchronized long newFriend(String uri) {
		Friend friend = new Friend();
		friend.address = (uri == null) ? null : parse(uri);
		return friend.ptr;
	}

	static synchronized long[] getFriends() {
		long[] ptrs = new long[friends.size()];
		for (int i = 0; i < ptrs.length; i++) {
			ptrs[i] = friends.get(i).ptr;
		}
		return ptrs;
	}

	static synchronized void addFriend(long ptr, long friendPtr) throws MTTPhoneCoreException {
		Friend friend = get(friendPtr);
		if (friends.contains(friend)) {
			throw new MTTPhoneCoreException("Already a friend: " + friend.address);
		}
		friends.add(friend);
		subscribe(get(ptr), friend);
	}

	static synchronized void removeFriend(long friendPtr) throws MTTPhoneCoreException {
		if (!friends.remove(MTTPhoneEngine.<Friend>get(friendPtr))) {
			throw new MTTPhoneCoreException("Not a friend");
		}
	}

	/** A listed friend with subscribes enabled learns the peer's last known presence. */
	private static void subscribe(Core c, Friend friend) {
		if (c != null && friend.subscribes && friends.contains(friend)) {
			Integer status = presence.get(friend.address.user);
			friend.status = (status == null) ? OnlineStatus.Offline.mValue : status;
			c.events.add(() -> c.listener.notifyPresenceReceived(c.lc, wrap(MTTPhoneFriendImpl.class, friend.ptr)));
		}
	}

	static synchronized void sendSubscribes(long ptr) {
		for (Friend friend : friends) {
			subscribe(get(ptr), friend);
		}
	}

	static synchronized void done(long friendPtr) {
		subscribe(core, MTTPhoneEngine.<Friend>get(friendPtr));
	}

	// Host side: the outside world. Each returns whether it reached the core; what it causes is
	// reported on the next iterate().

	/** How often the running core has published our presence. */
	public static synchronized int presencePublishes() {
		return core == null ? 0 : core.publishes;
	}

	/** Whether the running core keeps its connection alive (false without a core). */
	public static synchronized boolean keepsAlive() {
		return core != null && core.keepAlive;
	}

	/** A call comes in from a number or SIP URI while registered. While busy it is only logged as missed. */
	public static synchronized boolean incomingCall(String from) {
		Core c = core;
		if (c == null || c.cfg == null || !c.cfg.registered) {
			return false;
		}
		Entry log = new Entry(0, true, parse(from), c.local(), CallStatus.Missed.toInt());
		if (c.call != null) {
			history.add(log);
			return false;
		}
		c.call = new Call(log, new Params());
		setState(c, c.call, MTTPhoneCall.State.IncomingReceived, "Incoming call");
		return true;
	}

	/** The called peer answers the outgoing call. */
	public static synchronized boolean answerCall() {
		Core c = core;
		if (c == null || c.call == null || c.call.log.incoming || c.call.connectedAt > 0) {
			return false;
		}
		connect(c);
		return true;
	}

	/** The peer hangs up, declines the outgoing call, or stops calling (then the call is missed). */
	public static synchronized boolean endCall() {
		Core c = core;
		if (c == null || c.call == null) {
			return false;
		}
		CallStatus status = (c.call.connectedAt > 0) ? CallStatus.Sucess : c.call.log.incoming ? CallStatus.Missed : CallStatus.Declined;
		endCall(c, status, MTTPhoneCall.State.CallEnd, "Call ended");
		return true;
	}

	/**
	 * The called peer can't be reached: the unanswered outgoing call ends in an error, as a SIP
	 * network reports it; with none, the next one does before it rings. False in that second case.
	 */
	public static synchronized boolean unreachable() {
		Core c = core;
		if (c == null || c.call == null || c.call.log.incoming || c.call.connectedAt > 0) {
			nextUnreachable = true;
			return false;
		}
		endCall(c, CallStatus.Aborted, MTTPhoneCall.State.Error, "Temporarily Unavailable");
		return true;
	}

	/** Whether the running core's microphone is muted. */
	public static synchronized boolean micMuted() {
		return core != null && core.muted;
	}

	/** A chat message comes in from a number or SIP URI while registered. */
	public static synchronized boolean incomingMessage(String from, String text) {
		Core c = core;
		if (c == null || c.cfg == null || !c.cfg.registered) {
			return false;
		}
		Entry entry = new Entry(1, true, parse(from), c.local(), MessageStatus.Received.toInt());
		entry.text = text;
		history.add(entry);
		Room room = new Room(entry.peer);
		String message = "id:" + entry.id + ";time:" + entry.time / 1000 + ";message:" + text + ";";
		c.events.add(() -> c.listener.onTextReceived(c.lc, wrap(MTTPhoneChatRoomImpl.class, room.ptr),
				wrap(MTTPhoneAddressImpl.class, room.peer.ptr), message));
		return true;
	}

	/** A peer's presence changes; friends of that user name with subscribes enabled hear it. */
	public static synchronized boolean notifyPresenceReceived(String uri, OnlineStatus status) {
		String user = parse(uri).user;
		presence.put(user, status.mValue);
		boolean reached = false;
		for (Friend friend : friends) {
			if (core != null && friend.subscribes && friend.address.user.equals(user)) {
				subscribe(core, friend);
				reached = true;
			}
		}
		return reached;
	}

	/** A new device: the engine's stored call logs, messages and presence are gone. */
	public static synchronized void forgetAll() {
		nextUnreachable = false;
		history.clear();
		presence.clear();
	}
}
