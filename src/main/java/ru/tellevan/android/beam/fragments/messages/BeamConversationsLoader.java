/*
 * Background loader for the conversation list. It reads stored Beam messages for friends and
 * non-friends when the core is online, adds SMS conversations, and merges conversations that
 * belong to the same stored number. It then sorts each conversation's messages and places the most
 * recent conversation at the top. After loading, it keeps the cached list current in place:
 * incoming messages are attached to a matching conversation or start a new one, and presence
 * updates set statuses. Either change is reported through the data-changed callback rather than by
 * reloading. A contacts change forces a full reload.
 */
package ru.tellevan.android.beam.fragments.messages;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.ContactsContract;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.tellevan.android.beam.MTTPhoneService;
import ru.tellevan.android.beam.PhonePreferenceManager;
import ru.tellevan.android.beam.TelephoneNumber;
import ru.tellevan.android.beam.call.BeamCallManager;
import ru.tellevan.android.beam.chat.Conversation;
import ru.tellevan.android.beam.chat.ConversationsRequestData;
import ru.tellevan.android.beam.chat.MessageLoader;
import ru.tellevan.android.beam.contacts.BeamContactUtil;
import ru.tellevan.android.beam.contacts.BeamNumber;
import ru.tellevan.android.beam.contacts.BeamNumberManager;
import ru.tellevan.android.beam.contacts.ContactsChangedListener;
import ru.tellevan.android.beam.contacts.ContactsChangedObserver;
import ru.tellevan.android.beam.core.MTTPhoneAddress;
import ru.tellevan.android.beam.core.MTTPhoneCall;
import ru.tellevan.android.beam.core.MTTPhoneChatRoom;
import ru.tellevan.android.beam.core.MTTPhoneCore;
import ru.tellevan.android.beam.core.MTTPhoneFriend;
import ru.tellevan.android.beam.core.MTTPhoneMessage;
import ru.tellevan.android.beam.core.MTTPhoneMessageListener;
import ru.tellevan.android.beam.core.MTTUri;
import ru.tellevan.android.beam.core.OnlineStatus;
import ru.tellevan.android.beam.service.AudioState;
import ru.tellevan.android.beam.service.CallbackManager;
import ru.tellevan.android.beam.service.IServiceCallback;
import ru.tellevan.android.beam.sms.SMSManager;
import ru.tellevan.android.beam.ui.LoaderDataChangedCallback;
import ru.tellevan.android.mttcontact.util.Profiler;

public class BeamConversationsLoader extends AsyncTaskLoader<List<Conversation>> implements MTTPhoneMessageListener, IServiceCallback, ContactsChangedListener {
	/**
	 * The same key registers this loader with CallbackManager in onStartLoading and unregisters it
	 * in onReset.
	 */
	private static final String						CALLBACK_KEY 		   = "!!Z";
	private ConversationsRequestData                data;
	/**
	 * The last loaded list. The message and presence callbacks modify it in place, and onReset
	 * clears it.
	 */
	private List<Conversation> 						conversations;
	private LoaderDataChangedCallback 				dataChangedCallback;
	private ContactsChangedObserver                 observer;
	private ContentResolver                         resolver;

	public BeamConversationsLoader( Context context ) {
		super( context );
		String user = PhonePreferenceManager.getCurrentUserUri( context );
		data 		= new ConversationsRequestData(context, user);
		observer    = new ContactsChangedObserver(this);
		resolver    = context.getContentResolver();
		// The contacts observer is registered here for the loader's whole lifetime and is
		// unregistered only in onReset.
		resolver.registerContentObserver( ContactsContract.Contacts.CONTENT_URI, true, observer );
	}

	@Override
	public List<Conversation> loadInBackground() {
		Profiler messagesProfiler = new Profiler( "messages loading" );
		conversations = getConversations(data);
		messagesProfiler.printTimePassed();
		return conversations;
	}

	@Override
	public void deliverResult( List<Conversation> data ) {
		// A result is dropped while the loader is stopped.
		if (isStarted()) {
			super.deliverResult( data );
		}
	}

	public void setLoaderDataChangedCallback( LoaderDataChangedCallback callback ) {
		this.dataChangedCallback = callback;
	}

	public void reportDataChanged() {
		if (dataChangedCallback != null) dataChangedCallback.onLoaderDataChanged();
	}

	@Override
	protected void onStartLoading() {
		// A cached list is delivered immediately. A load is forced only when nothing is cached
		// yet.
		if (conversations != null) deliverResult( conversations );
		// When the service is not ready, a stack trace is printed and no message or callback
		// listener is attached, so live updates stay off until the loader is started again.
		if( MTTPhoneService.isReady() ) {
			MTTPhoneService.instance().addMTTPhoneMessageListener(this);
			CallbackManager.registerCallback(CALLBACK_KEY, this);
		} else {
			try {
				throw new Exception("ConversationLoader can't load because Service is not ready");
			} catch( Exception e ) {
				e.printStackTrace();
			}
		}
		if (conversations == null) forceLoad();
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		if (conversations != null) {
			conversations = null;
		}
		if( MTTPhoneService.isReady() ) {
			MTTPhoneService.instance().removeMTTPhoneMessageListener(this);
			CallbackManager.unregisterCallback(CALLBACK_KEY);
		}
		resolver.unregisterContentObserver( observer );
	}

	/**
	 * Beam conversations are built only while the core is online. SMS conversations are always
	 * added. The list is then merged by stored number, every conversation's messages are sorted by
	 * date, and the list is ordered with the latest conversation on top.
	 */
	public static List<Conversation> getConversations( ConversationsRequestData data ) {
		List<Conversation> beamConversations   = new ArrayList<Conversation>();
		Context            context             = data.getContext();
		Map<String,String> displayNamesMap  = BeamContactUtil.getPhoneDisplayNameMap(context);
		if (BeamCallManager.coreOnline()) { //beam
			List<String> friendsUris = BeamCallManager.getMTTFriendsUris();
			List<String> notFriendsUris = BeamCallManager.getMTTNotFriendsUris();
			// Removes from the non-friend list any URI already among the friends, so no URI is
			// loaded twice.
			notFriendsUris.removeAll( friendsUris );
			List<String> uris = new ArrayList<String>();
			uris.addAll( friendsUris );
			uris.addAll( notFriendsUris );
			MessageLoader messageLoader = new MessageLoader(context);
			Map<String, String> sipNumbers = BeamNumberManager.getSipNumberMap(context);
			for (String uri : uris) {
				List<MTTPhoneMessage> messages = messageLoader.getMessages(uri);
				// URIs without stored messages produce no conversation.
				if (messages != null && messages.size() > 0) {
					String login = MTTUri.getLogin(uri);
					String phoneUri;
					String opponentDisplayName;
					// проверяем, есть такой sip в списке номеров
					if (sipNumbers.containsKey(login)) {
						String number = sipNumbers.get(login);
						phoneUri = MTTUri.getTelUri(number);
						if (displayNamesMap.containsKey(number)) {
							opponentDisplayName = displayNamesMap.get(number);
						} else {
							opponentDisplayName = number;
						}
					} else {
						phoneUri = null;
						opponentDisplayName = login;
					}
					Conversation conversation = new Conversation(phoneUri, uri, opponentDisplayName, messages, context, OnlineStatus.Offline, -1L);
					beamConversations.add( conversation );
				}
			}
		}
		List<Conversation> smsConversations = SMSManager.getConversations(context, displayNamesMap);
		List<Conversation> conversations = beamConversations;
		conversations.addAll( smsConversations );
		conversations = mergeBeamNumberConversations(conversations, context);
		for (Conversation conversation : conversations) {
			conversation.sortMessagesByDate();
		}
		Collections.sort(conversations, Conversation.lastOnTop);
		return conversations;
	}

	@Override
	public void onMTTPhoneMessage( MTTPhoneMessage message, Context context ) {
		String  currentUri 	   = message.getUri();
		boolean currentIsPhone = MTTUri.addressIsPhone( currentUri );
		if (conversations != null && currentIsPhone) {
			boolean makeNewConversation = true;
			String  number              = MTTUri.getLogin( currentUri );
			BeamNumber beamNumber = BeamNumberManager.getBeamNumberFromPhoneOrSip( context, number );
			for (Conversation conversation : conversations) {
				boolean sameSipUri 	  = conversation.hasSipUri() && conversation.getSipUri().equalsIgnoreCase( currentUri );
				boolean samePhoneUri  = conversation.hasPhoneUri() && conversation.getPhoneUri().equals( currentUri );
				boolean sameNumber    = false;
				if (sameSipUri) {
					sameNumber = true;
				} else {
					String phoneUri = "";
					if (conversation.hasPhoneUri()) {
						phoneUri = MTTUri.getLogin( conversation.getPhoneUri() );
					}
					if (beamNumber != null && phoneUri.length() > 0 && conversation.hasPhoneUri()) {
						if (("+" + beamNumber.getPhone()).equals( phoneUri )) {
							sameNumber = true;
						}
					}
				}
				if (sameSipUri || samePhoneUri || sameNumber) {
					conversation.onMTTPhoneMessage(message);
					makeNewConversation = false;
					// A match made only through the stored number also gives the conversation that
					// number's sip URI, so later messages can match on the sip URI directly.
					// beamNumber cannot be null here, because sameNumber requires it.
					if (sameNumber && ! sameSipUri) {
						conversation.setSipUri( MTTUri.getSIPUri( beamNumber.getLogin() ) );
					}
					break;
				}
			}
			if (makeNewConversation) {
				boolean curIsPhone = MTTUri.uriIsTelephone(currentUri);
				String opponentSipUri;
				if (curIsPhone) {
					opponentSipUri = null;
				} else {
					opponentSipUri = currentUri;
				}
				String opponentPhoneUri;
				if (curIsPhone) {
					opponentPhoneUri = currentUri;
				} else {
					opponentPhoneUri = null;
				}
				// A new sip conversation is given a phone URI when its login appears in the stored
				// sip-to-number map.
				if (! curIsPhone) {
					Map<String, String> phonesMap = BeamNumberManager.getSipNumberMap( context );
					String login = MTTUri.getLogin( currentUri );
					if (phonesMap.containsKey( login )) {
						String opponentNumber = phonesMap.get( login );
						opponentPhoneUri = MTTUri.getTelUri( opponentNumber );
					}
				}
				Conversation newConversation = Conversation.makeNewConversation( message, opponentPhoneUri, opponentSipUri, context );
				newConversation.sortMessagesByDate();
				conversations.add( newConversation );
			}
			// Listeners are notified both when an existing conversation received the message and
			// when a new one was appended.
			reportDataChanged();
		}
	}

	@Override
	public void changeRegistrationState( boolean newState ) {

	}

	@Override
	public void onConnectionTypeReceived( int connectionType ) {

	}

	@Override
	public void onGlobalStateChanged( MTTPhoneCore.GlobalState globalState ) {

	}

	@Override
	public void onRegistrationStateChanged( MTTPhoneCore.RegistrationState registrationState, String reason ) {

	}

	@Override
	public void onCallStateChanged( MTTPhoneCall call, MTTPhoneCall.State state, String message ) {

	}

	@Override
	public void onDisplayStatus( String message ) {

	}

	@Override
	public void onTextReceived( MTTPhoneCore core, MTTPhoneChatRoom cr, MTTPhoneAddress from, String message ) {

	}

	@Override
	public void notifyPresenceReceived( MTTPhoneCore core, final MTTPhoneFriend lf ) {
		// Only the first conversation whose username equals the friend's username, ignoring case,
		// gets the new status.
		if (conversations != null) {
			String 		  username = lf.getAddress().getUserName();
			OnlineStatus status   = lf.getStatus();

			for (Conversation conv : conversations) {
				if (conv.getUsername() != null && conv.getUsername().equalsIgnoreCase( username )) {
					conv.setStatus( status );
					break;
				}
			}
		}
	}

	@Override
	public void onWrongDestinationAddress() {

	}

	@Override
	public void onCannotGetCallParameters() {

	}

	@Override
	public void onAlreadyInCall() {

	}

	@Override
	public void onAudioStateChanged( AudioState state ) {

	}

	@Override
	public void onContactsChanged() {
		forceLoad();
	}

	/**
	 * Joins, for each stored number, the conversation keyed by its phone with the one keyed by its
	 * login. A pair is added if either side exists, and each entry is taken out of the map so it
	 * is used only once. Whatever remains in the map is appended unmerged, in HashMap iteration
	 * order.
	 */
	public static List<Conversation> mergeBeamNumberConversations(List<Conversation> source, Context context) {
		List<Conversation> mergedConversations = new ArrayList<Conversation>();
		List<BeamNumber>   numbers             = BeamNumberManager.getBeamNumbers( context );
		Map<String, Conversation> phonesMap = phoneConversationMap(source);
		for (BeamNumber number : numbers) {
			Conversation smsConversation = getAndRemoveValue( phonesMap, number.getPhone() );
			Conversation sipConv         = getAndRemoveValue( phonesMap, number.getLogin() );
			if (smsConversation != null || sipConv != null) {
				Conversation conversation = Conversation.mergeConversations( smsConversation, sipConv );
				mergedConversations.add( conversation );
			}
		}
		for (Conversation conversation : phonesMap.values()) {
			mergedConversations.add( conversation );
		}
		return mergedConversations;
	}

	/**
	 * Returns null for a null or absent key. Otherwise the value is returned and its entry is
	 * removed.
	 */
	private static<A> A getAndRemoveValue(Map<String, A> associations, String key) {
		A	result  = null;
		if (key != null && associations.containsKey( key )) {
			result = associations.get( key );
			associations.remove( key );
		}
		return result;
	}

	/**
	 * Keys each conversation by the normalized login of its URI.
	 */
	public static Map<String, Conversation> phoneConversationMap(List<Conversation> conversations) {
		Map<String, Conversation> phonesMap = new HashMap<String, Conversation>();
		for (Conversation conversation : conversations) {
			// the sip uri is the key whenever it is present
			String phone = conversation.getPhoneUri();
			String login = conversation.getSipUri();
			String key;
			if (phone != null && login == null) key = phone;
			else                                key = login;
			key = MTTUri.getLogin( key );
			key = TelephoneNumber.uniformNoPlus(key);
			// When two conversations share a key, the later one's messages go into the first, and
			// the later conversation is dropped.
			if (phonesMap.containsKey(key)) {
				Conversation current = phonesMap.get(key);
				current.addMessages(conversation.getMessages());
				phonesMap.put(key, current);
			}
			else {
				phonesMap.put(key, conversation);
			}
		}
		return phonesMap;
	}

}
