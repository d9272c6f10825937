/*
 * BeamChat keeps the message list for a conversation with one or more opponents and keeps it in
 * step with message and online-status events. setup(Activity) must run before most other methods,
 * because it creates the adapter, loader and sender that they use; setupChat then picks the
 * opponents and loads history. An InterconnectedEventNode wires one dispatcher and three listeners
 * together. sendMessage pushes each outgoing message through the dispatcher, while the message
 * listener adds new items or updates sent and delivered ones. Online statuses are stored per sip
 * key in knownStatuses and copied into the current opponent list whenever either one changes.
 */
package ru.tellevan.android.beam.fragments.messages;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.tellevan.android.beam.AdapterFormat;
import ru.tellevan.android.beam.EitherSelectable;
import ru.tellevan.android.beam.Filter;
import ru.tellevan.android.beam.ItemTransformer;
import ru.tellevan.android.beam.NDAdvancedAdapter;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.Tuple;
import ru.tellevan.android.beam.call.BeamCallManager;
import ru.tellevan.android.beam.chat.ChatOpponentData;
import ru.tellevan.android.beam.chat.MessageLoader;
import ru.tellevan.android.beam.chat.MessageSender;
import ru.tellevan.android.beam.core.MTTPhoneMessage;
import ru.tellevan.android.beam.core.MTTPhoneMessageItem;
import ru.tellevan.android.beam.core.MTTUri;
import ru.tellevan.android.beam.core.MessageStatus;
import ru.tellevan.android.beam.core.OnlineStatus;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.messages.MessageManager;
import ru.tellevan.android.beam.sms.SMSManager;
import ru.tellevan.android.beam.ui.events.BeamMessageDispatcher;
import ru.tellevan.android.beam.ui.events.BeamMessageListener;
import ru.tellevan.android.beam.ui.events.BeamStatusData;
import ru.tellevan.android.beam.ui.events.BeamStatusListener;
import ru.tellevan.android.beam.ui.events.InterconnectedEventNode;

/**
 * Class to manage subsystem of communication between user and one or several opponents.
 */
public class BeamChat implements EventNodeContainer {

	/**
	 * Registered on the event node; sendMessage dispatches one event per addressed opponent
	 * through it.
	 */
	private BeamMessageDispatcher dispatcher = new BeamMessageDispatcher();
	private EventNode eventNode = new InterconnectedEventNode();
	
	/**
	 * Non-null only while a search filter set by setSearchString is applied to the adapter.
	 */
	private String searchString = null;
	
	/**
	 * Its isConnected() result decides whether beam opponents are addressed by sip URL or by phone
	 * URL in sendMessage.
	 */
	private ChatConnectionListener chatConnectionListener = new ChatConnectionListener();
	
	/**
	 * Stays null until setup runs; the UI-thread helpers silently drop updates while it is null.
	 */
	private Activity activity;
	/**
	 * Null means no chat is open. Only the first element is used to match incoming events and to
	 * pick the phone to call.
	 */
	private List<ChatOpponentData> datas;
	private NDAdvancedAdapter<EitherSelectable<MTTPhoneMessage, Calendar>> adapter;
	
	private MessageLoader messageLoader;
	private MessageSender messageSender;
	
	/**
	 * Constructor
	 */
	public BeamChat() {
		// Field initializers run before the constructor body, so listener and beamStatusListener,
		// though declared further down, are already non-null here.
		eventNode.addEventDispatcher(dispatcher);
		eventNode.addEventListener(listener);
		eventNode.addEventListener(beamStatusListener);
		eventNode.addEventListener(chatConnectionListener);
	}

	/**
	 * Whether this chat has opponent datas at all
	 * @return
	 */
	public boolean hasChatOpponentDatas() {
		return datas != null && datas.size() > 0;
	}
	
	/**
	 * Retrieves list of currently selected opponent datas
	 * @return
	 */
	public List<ChatOpponentData> getChatOpponentDatas() {
		return datas;
	}
	
	private BeamMessageListener listener = new BeamMessageListener() {

		@Override
		public void onEventReceived(Event<MTTPhoneMessage> event) {
			// Events are ignored until setupChat has given a non-empty opponent list.
			if (datas != null && datas.size() > 0) {
				MTTPhoneMessage message = event.getData();
				String phoneUri = datas.get(0).getPhoneUrl();
				String sipUri = datas.get(0).getSipUrl();
				String messageUri = message.getUri();
				boolean uriEquals = false;
				// Only the first opponent's phone and sip URIs are compared, so in a group chat,
				// messages to or from other opponents never match.
				if ((messageUri.equals(phoneUri) || messageUri.equals(sipUri)))
					uriEquals = true;
				// This is false only for an incoming message while more than one opponent is set.
				// For example, with three opponents an incoming message is dropped even if its URI
				// matches, while outgoing messages always pass.
				boolean conditionEquals = !(message.isIncoming() && datas.size() > 1);
				if (uriEquals && conditionEquals) {
					String currentUri;
					EitherSelectable<MTTPhoneMessage, Calendar> item = new EitherSelectable<MTTPhoneMessage, Calendar>(message, null);
					MessageStatus status = message.getStatus();
					if (messageUri.equals(phoneUri)) {
						currentUri = phoneUri;
					} else
						currentUri = sipUri;			
					// For a Sent status, a phone-URI message updates the list with the event's own
					// object, while a sip-URI message updates it with the last message the loader
					// has stored for that URI.
					if (status == MessageStatus.Sent) {
						MTTPhoneMessage lastMessage;
						if (messageUri.equals(phoneUri)) {
							lastMessage = message;
						} else {
							lastMessage = messageLoader.getLastMessage(currentUri);
						}
						updateMessageOnUIThread(lastMessage);					
					} else if (status == MessageStatus.Delivered) {							
						// Delivered is applied to the loader's last message for the URI before the
						// SMS-specific update runs on the UI thread.
						MTTPhoneMessage lastMessage = messageLoader.getLastMessage(currentUri);
						lastMessage.setStatus(MessageStatus.Delivered);
						updateSMSMessageOnUIThread(lastMessage);					
					} else {
						// Any other status, such as Queued from sendMessage, is appended as a new
						// item. The add happens on the calling thread, and only the change
						// notification is posted to the UI thread.
						adapter.addNewItem(item);
						updateAdapterOnUIThread();
					}		
				}
			}

		}
 	};
 	
 	/**
 	 * Records the status under its sip key and re-syncs all known statuses into the current
 	 * opponents. The map survives setupChat, so a newly chosen opponent list picks up earlier
 	 * statuses.
 	 */
 	private BeamStatusListener beamStatusListener = new BeamStatusListener() {
 		
 		@Override
 		public void onEventReceived(Event<BeamStatusData> event) {
 			BeamStatusData data = event.getData();
 			String sip = data.getSip();
 			OnlineStatus status = data.getStatus();
 			knownStatuses.put(sip, status);
 			BeamChatUtils.syncDataWithKnownStatuses(knownStatuses, datas);
 		}
 	};
 	
 	/**
 	 * Keyed by sip string; a later status for the same sip replaces the earlier one.
 	 */
 	private Map<String, OnlineStatus> knownStatuses = new HashMap<String, OnlineStatus>();
 		
 	/**
 	 * Posts the adapter update through runOnUiThread so list changes triggered from event threads
 	 * touch views on the UI thread.
 	 */
 	private void updateMessageOnUIThread(final MTTPhoneMessage lastMessage) {
 		if (activity != null) {
 			activity.runOnUiThread(new Runnable() {

 				@Override
 				public void run() {
 					BeamChatUtils.updateMessage(lastMessage, adapter);
 				}
 			});
 		}
	}
 	
 	private void updateSMSMessageOnUIThread(final MTTPhoneMessage lastMessage) {
 		if (activity != null) {
 			activity.runOnUiThread(new Runnable() {

 				@Override
 				public void run() {
 					BeamChatUtils.updateSMSMessage(lastMessage, adapter);
 				}
 			});
 		}
	}

	private void updateAdapterOnUIThread() {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Setups chat. Requests activity for purpose of further run of code on ui thread.
	 * @param activity
	 */
	public void setup(Activity activity) {
		// Creates the adapter with an empty list, so nothing shows until setupChat loads history
		// or events add items.
		AdapterFormat<EitherSelectable<MTTPhoneMessage, Calendar>> format = new ChatMessageAdapterFormat(activity);
		
		adapter = new NDAdvancedAdapter<EitherSelectable<MTTPhoneMessage, Calendar>>(
				activity, R.layout.beam_chat_message, new ArrayList<EitherSelectable<MTTPhoneMessage, Calendar>>(), format, null, null);
		
		messageLoader = new MessageLoader(activity);
		messageSender = new MessageSender(activity);
		
		// Activity is assigned last, after the adapter, loader and sender exist.
		this.activity = activity;
	}

	/**
	 * Whether this chat needs setup
	 * @return
	 */
	public boolean needSetup() {
		// True until setup has run, because both fields are assigned only there.
		return adapter == null || messageLoader == null;
	}
	
	/**
	 * Retrieves adapter setup in "setup" method
	 * @return
	 */
	public NDAdvancedAdapter<EitherSelectable<MTTPhoneMessage, Calendar>> getAdapter() {
		return adapter;
	}

	/**
	 * Updates current chat target. This can be old user, new user, new user in a group, element removed from a group. 
	 * @param datas
	 */
	public void setupChat(List<ChatOpponentData> datas) {
		// Requires setup to have run, since the adapter and loader are used. A null list clears
		// the items and exactly one opponent loads its stored history. With two or more opponents
		// the existing items are left as they are.
		this.datas = datas;
		
		BeamChatUtils.syncDataWithKnownStatuses(knownStatuses, datas);

		if (datas == null) {
			adapter.clear();
		} else if (datas.size() == 1) {
			List<MTTPhoneMessage> oldMessages = messageLoader.getMessages(datas.get(0));
			ArrayList<EitherSelectable<MTTPhoneMessage, Calendar>> chatMessages = BeamChatUtils.mttMessagesToNDChatMessages(oldMessages);
			adapter.setList(chatMessages);
		}
	}

	/**
	 * Removes one element from this chat
	 * @param item
	 */
	public void removeElement(EitherSelectable<MTTPhoneMessage, Calendar> item, Context context) {
		// Only message items (the A side) are handled, and date items are ignored. Type 15 is
		// removed only while BeamCallManager reports the core online and is followed by date
		// pruning. Type 16 is deleted as SMS by id without pruning.
		if (item.isA()) {
			if (item.getA().getType() == 15) {
				if (BeamCallManager.coreOnline()) {
					int id = item.getA().getId();
					BeamCallManager.deleteCallLog(id);	
					adapter.removeItem(item);
					BeamChatUtils.removeRedundantDates(adapter);
				}
			} 
			else if (item.getA().getType() == 16) {
				List<Integer> ids = new ArrayList<Integer>();
				ids.add(item.getA().getId());
				SMSManager.deleteSMS(context, ids);
				adapter.removeItem(item);
			}
		}
	}
	
	/**
	 * Removes all elements from this chat
	 */
	public void removeAllElements(Context context) {
		// Collects ids of every message regardless of selection; removeElements then does the
		// deleting.
		Tuple<List<Integer>, List<Integer>> idsToDelete = getAllIds(adapter.getList());
		removeElements(context, idsToDelete);
	}
	
	/**
	 * Removes all selected elements from this chat
	 */
	public void removeSelectedElements(Context context) {
		Tuple<List<Integer>, List<Integer>> idsToDelete = getSelectedIds(adapter.getList());
		removeElements(context, idsToDelete);
	}
	
	public void removeElements(Context context, Tuple<List<Integer>, List<Integer>> idsToDelete) {
		// Does nothing unless exactly one opponent is set. Tuple A holds type 15 ids and B holds
		// type 16 ids, as built by getSelectedIds and getAllIds.
		if (datas != null && datas.size() == 1) {
			final List<Integer> idsToDeleteBeam = idsToDelete.getA();
			final List<Integer> idsToDeleteSMS = idsToDelete.getB();
			
			// delete from storage
			if (idsToDeleteBeam.size() > 0)
				MessageManager.removeSipMessages(idsToDeleteBeam);
			if (idsToDeleteSMS.size() > 0)
				MessageManager.removeSMSMessages(idsToDeleteSMS, context);
	
			// delete from list
			Filter<EitherSelectable<MTTPhoneMessage, Calendar>> filter = new Filter<EitherSelectable<MTTPhoneMessage, Calendar>>() {
				@Override
				public boolean isOk(EitherSelectable<MTTPhoneMessage, Calendar> item) {
					boolean result = false;
					// Items with id -1 are never matched, which mirrors the id collection, so they
					// stay in the list.
					if (item.isA() && item.getA().getId() != -1) {
						if (item.getA().getType() == 15) {
							result = idsToDeleteBeam.contains(item.getA().getId());
						}	
						if (item.getA().getType() == 16) {
							result = idsToDeleteSMS.contains(item.getA().getId());
						}	
					}
					return result;
				}
			};
			ItemTransformer<EitherSelectable<MTTPhoneMessage, Calendar>> operation = new ItemTransformer<EitherSelectable<MTTPhoneMessage, Calendar>>() {
				@Override
				public void modifyItem(List<EitherSelectable<MTTPhoneMessage, Calendar>> items, EitherSelectable<MTTPhoneMessage, Calendar> item) {
					adapter.removeItem(item);
				}
			};
	
			// The filter picks matching messages and the transformer removes each from the
			// adapter. Leftover date entries are then pruned.
			adapter.modifyItems(filter, operation);
			BeamChatUtils.removeRedundantDates(adapter);
		}
	}
	
	public void unselectAllElements() {
		Filter<EitherSelectable<MTTPhoneMessage, Calendar>> filter = new Filter<EitherSelectable<MTTPhoneMessage, Calendar>>() {

			@Override
			public boolean isOk(EitherSelectable<MTTPhoneMessage, Calendar> item) {				
				// Only message items are visited; date items carry no selection to clear.
				return item.isA();
			}
		};
		
		ItemTransformer<EitherSelectable<MTTPhoneMessage, Calendar>> operation = new ItemTransformer<EitherSelectable<MTTPhoneMessage, Calendar>>() {

			@Override
			public void modifyItem(List<EitherSelectable<MTTPhoneMessage, Calendar>> items, EitherSelectable<MTTPhoneMessage, Calendar> item) {
				// changeSelection toggles, so the isSelected guard makes this only clear
				// selections and never set them.
				if (item.isSelected())
					item.changeSelection();
			}
		};

		adapter.modifyItems(filter, operation);
	}

	/**
	 * Splits selected message ids by type into (type 15, type 16) and skips other types and id -1.
	 * For example, selected items (15, id 4), (16, id 9) and (16, id -1) give ([4], [9]).
	 */
	private Tuple<List<Integer>, List<Integer>> getSelectedIds(List<EitherSelectable<MTTPhoneMessage, Calendar>> messages) {
		List<Integer> idsToDeleteBeam = new ArrayList<Integer>();
		List<Integer> idsToDeleteSMS = new ArrayList<Integer>();
		int sms = 16;
		int beam = 15;
		for (EitherSelectable<MTTPhoneMessage, Calendar> message : messages) {
			if (message.isSelected() && message.isA() && message.getA().getId() != -1) {
				int type = message.getA().getType();
				if (type == sms) {
					idsToDeleteSMS.add(message.getA().getId());
				} else if (type == beam) {
					idsToDeleteBeam.add(message.getA().getId());
				}
			}
		}
		return new Tuple<List<Integer>, List<Integer>>(idsToDeleteBeam, idsToDeleteSMS);
	}
	
	/**
	 * Same split as getSelectedIds but over every message, with no selection check.
	 */
	private Tuple<List<Integer>, List<Integer>> getAllIds(List<EitherSelectable<MTTPhoneMessage, Calendar>> messages) {
		List<Integer> idsToDeleteBeam = new ArrayList<Integer>();
		List<Integer> idsToDeleteSMS = new ArrayList<Integer>();
		int sms = 16;
		int beam = 15;
		for (EitherSelectable<MTTPhoneMessage, Calendar> message : messages) {
			if (message.isA() && message.getA().getId() != -1) {
				int type = message.getA().getType();
				if (type == sms) {
					idsToDeleteSMS.add(message.getA().getId());
				} else if (type == beam) {
					idsToDeleteBeam.add(message.getA().getId());
				}
			}
		}
		return new Tuple<List<Integer>, List<Integer>>(idsToDeleteBeam, idsToDeleteSMS);
	}
	
	/**
	 * Whether all recipients of this chat are online
	 * @return
	 */
	public boolean allBeamsOnline() {
		// True when there are no opponents or no beam opponents; non-beam opponents never make
		// this false.
		boolean result = true;
		
		if (datas != null) {
			for (ChatOpponentData data : datas) {
				if (data.isBeam() && !data.isOnline()) {
					result = false;
					break;
				}
			}
		}

		return result;
	}
	
	/**
	 * Whether this chat has at least one non-beam number as its recipient
	 * @return
	 */
	public boolean hasNonBeamNumbers() {
		// False for a null or empty opponent list.
		boolean result = false;
		
		if (datas != null) {
			for (ChatOpponentData data : datas) {
				if (!data.isBeam()) {
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Sends message to all receivers
	 * @param text
	 */
	public void sendMessage(String text) {		
		// One timestamp is shared by every per-opponent copy of the message.
		long time = System.currentTimeMillis();
		
		// Drops an active search filter so the full list is shown when the new message arrives.
		if (searchString != null) {
			adapter.filter(null);
			searchString = null;
		}
		
		// datas must be non-null here, since it is iterated without a check.
		for (ChatOpponentData data : datas) {
			MessageStatus status = MessageStatus.Queued;
			// A beam opponent uses its sip URL while connected and its phone URL otherwise; a
			// non-beam opponent always uses its phone URL. Opponents whose chosen URL is null are
			// skipped.
			boolean sipAllowed = chatConnectionListener.isConnected();
			String sipUrl;
			if (data.isBeam()) {
				if (sipAllowed)
					sipUrl = data.getSipUrl();
				else
					sipUrl = data.getPhoneUrl();
			} else 
				sipUrl = data.getPhoneUrl();
			
			if (sipUrl != null) {
				MTTPhoneMessage message = new MTTPhoneMessageItem(sipUrl, -1, 0, status, time, text);
				messageSender.sendMessage(sipUrl, message.getMessage());
				// The dispatched message has Queued status, so the message listener appends it as
				// a new item if its URI matches the first opponent.
				dispatcher.dispatchEvent(new Event<MTTPhoneMessage>(message));
			}
		}
	}
	
	@Override
	public EventNode getEventNode() {
		return eventNode;
	}
	
	/**
	 * Retrieves element of list by its position
	 * @param pos
	 * @return
	 */
	public EitherSelectable<MTTPhoneMessage, Calendar> getItem(int pos) {
		return adapter.getItem(pos);
	}
	
	/**
	 * Count of shown message items
	 * @return
	 */
	public int getItemCount() {
		return adapter.getCount();
	}

	/**
	 * Retrieves position of last message fulfilling search request
	 * @param search
	 * @return
	 */
	public int getLastSearchResultIndex(String search) {
		// Lower-cases both sides and scans every item, keeping the last match. For example,
		// matches at positions 2 and 7 return 7, and no match returns -1.
		List<EitherSelectable<MTTPhoneMessage, Calendar>> messages = adapter.getList();
		String searchRequest = search.toLowerCase();
		int result = -1;
		int i = 0;
		for (final int size = messages.size(); i < size; ++i) {
			EitherSelectable<MTTPhoneMessage, Calendar> message = messages.get(i);
			if (message.isA() && message.getA().getMessage().toLowerCase().contains(searchRequest)) {
				result = i;
			}
		}
		return result;
	}

	/**
	 * Whether list contains any elements
	 * @return
	 */
	public boolean isEmpty() {
		return adapter.getCount() == 0;
	}

	public void setSearchString(String search) {
		searchString = search;
		// If the filter hides everything, it is removed and searchString reset, so a search never
		// leaves the list empty.
		adapter.filter(getSearchFilter(search));
		if (adapter.getCount() == 0) {
			adapter.filter(null);
			searchString = null;
		}
	}
	private Filter<EitherSelectable<MTTPhoneMessage, Calendar>> getSearchFilter(String searchString) {
		final String searchStringLC = searchString.toLowerCase();
		return new Filter<EitherSelectable<MTTPhoneMessage, Calendar>>() {

			@Override
			public boolean isOk(EitherSelectable<MTTPhoneMessage, Calendar> item) {
				boolean ok;
				// Date items are always hidden while searching.
				if (item.isB()) {
					ok = false;
				} else {
					String orig = item.getA().getMessage().toLowerCase();
					ok = orig.contains(searchStringLC);
				}
				return ok;
			}
		};
	}

	public String getPhoneToCall() {
		String phone = null;
		if(datas != null && datas.size() > 0){
			// Derived from the first opponent's phone URL via MTTUri.getLogin; null when there are
			// no opponents.
			phone = MTTUri.getLogin(datas.get(0).getPhoneUrl());
		}
		return phone;
	}

	public boolean isChatHasSMSMessages() {
		boolean is = false;
		// Walks the shown items; date items have no message and are skipped by the null check.
		for(int i = 0 ; i < adapter.getCount(); i++){
			MTTPhoneMessage mes = adapter.getItem(i).getA();
			if(mes != null && adapter.getItem(i).getA().getType() == 16){
				is = true;
				break;
			}
		}
		return is;
	}

}
