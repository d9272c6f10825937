/*
 * A chat with one partner, reached by phone, SIP or both. It keeps the partner's URIs, display
 * name, contact id, message list, presence and selection state. Factory methods build it from a
 * first message, mergeConversations folds a phone-side and a SIP-side conversation into one, and
 * onMTTPhoneMessage either appends or updates messages as they arrive. search caches its result,
 * which getSearchResult and searchResultComparator then read, so search must run on every item
 * before sorting with that comparator.
 */
package ru.tellevan.android.beam.chat;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.tellevan.android.beam.BeamDeletable;
import ru.tellevan.android.beam.Deletable;
import ru.tellevan.android.beam.MTTContact;
import ru.tellevan.android.beam.MTTPhoneManager;
import ru.tellevan.android.beam.Searchable;
import ru.tellevan.android.beam.Selectable;
import ru.tellevan.android.beam.SupportForContactAPIClass;
import ru.tellevan.android.beam.core.MTTPhoneCore;
import ru.tellevan.android.beam.core.MTTPhoneMessage;
import ru.tellevan.android.beam.core.MTTUri;
import ru.tellevan.android.beam.core.Maybe;
import ru.tellevan.android.beam.core.MessageStatus;
import ru.tellevan.android.beam.core.OnlineStatus;
import ru.tellevan.android.beam.sms.SMSManager;
import ru.tellevan.android.beam.ui.Presenceable;

public class Conversation implements Selectable, Deletable, BeamDeletable, Searchable<String, ConversationSearchResult>, Presenceable {
	private boolean selected = false;

	private String username;
	private String displayName;
	private String phoneUri;
	private String sipUri;
	private long contactId;
	private List<MTTPhoneMessage> messages;

	private OnlineStatus status;

	public Conversation(String username, String displayName, String phoneUri, String sipUri, long contactId, List<MTTPhoneMessage> messages, boolean selected, OnlineStatus status) {
		this.username = username;
		this.displayName = displayName;
		this.phoneUri = phoneUri;
		this.sipUri = sipUri;
		this.contactId = contactId;
		this.messages = messages;
		this.selected = selected;
		this.status = status;
	}

	public Conversation(String phoneUri, String sipUri, String displayName, List<MTTPhoneMessage> messages, Context context, OnlineStatus status, long contactId) {
		// username is the login part of phoneUri, or an empty string when there is no phone URI.
		this.username = phoneUri != null ? MTTUri.getLogin(phoneUri) : "";
		this.displayName = displayName;
		this.phoneUri = phoneUri;
		this.sipUri = sipUri;
		this.messages = messages;
		this.selected = false;
		this.status = status;
		this.contactId = contactId;
	}

	public void setPhoneUri(String phoneUri, Context context) {
		this.phoneUri = phoneUri;
		this.username = MTTUri.getLogin(phoneUri);
		this.displayName = MTTContact.getDisplayName(this.username, context);
		// The contact lookup uses the login; when no name is found, the login itself becomes the
		// display name.
		if (this.displayName == null) {
			this.displayName = this.username;
		}
		this.contactId = SupportForContactAPIClass.getContactIdFromPhoneNumber(context, this.username);
	}

	public void setSipUri(String sipUri) {
		this.sipUri = sipUri;
	}

	public static Conversation mergeConversations(Conversation conv1, Conversation conv2) {
		Conversation result;
		// When one argument is null, the other is returned as it is, not copied; two nulls give
		// null.
		if ((conv1 == null) && (conv2 == null)) {
			result = null;
		} else {
			if (conv1 == null) {
				result = conv2;
			} else {
				if (conv2 == null) {
					result = conv1;
				} else {
					// Оба не null
					boolean bphone = (conv1.hasPhoneUri());
					String phoneUri = bphone ? conv1.getPhoneUri() : conv2.getPhoneUri();
					String sipUri = bphone ? conv2.getSipUri() : conv1.getSipUri();
					// Messages are joined with conv1's first and are not sorted; the result is
					// unselected and Offline whatever the inputs' status.
					List<MTTPhoneMessage> acc = new ArrayList<MTTPhoneMessage>();
					acc.addAll(conv1.getMessages());
					acc.addAll(conv2.getMessages());
					String username = bphone ? conv2.getUsername() : conv1.getUsername();
					String displName1 = conv1.getDisplayname();
					String displName2 = conv2.getDisplayname();
					// conv1's display name is used only when conv1 has the phone URI and the name
					// is non-empty; otherwise conv2's name is used, even if it is empty.
					String displayName = (bphone && notEmpty(displName1)) ? displName1 : displName2;

					long contactId = bphone ? conv1.getContactId() : conv2.getContactId();
					result = new Conversation(username, displayName, phoneUri, sipUri, contactId, acc, false, OnlineStatus.Offline);
				}
			}
		}
		return result;
	}

	private static boolean notEmpty(String s) {
		return (s != null) && (s.length() > 0);
	}

	public static Conversation makeNewConversation(MTTPhoneMessage newMessage, Context context) {
		// Адрес собеседника - либо телефонный, либо SIP
		String uri = newMessage.getUri();
		// Any URI that is not a telephone URI is stored as the SIP URI.
		boolean uriIsPhone = MTTUri.uriIsTelephone(uri);
		String phoneId = (uriIsPhone) ? uri : null;
		String sipId = (uriIsPhone) ? null : uri;
		List<MTTPhoneMessage> messages = new ArrayList<MTTPhoneMessage>();
		messages.add(newMessage);
		String displayName = getDisplayName(sipId, phoneId, context);
		// Only SIP URIs get an initial Offline status; others get null. The contact id is set to
		// -1 instead of being looked up.
		OnlineStatus o = MTTUri.uriIsSip(uri) ? OnlineStatus.Offline : null;
		Conversation result = new Conversation(phoneId, sipId, displayName, messages, context, o, -1);
		return result;
	}

	public static Conversation makeNewConversation(MTTPhoneMessage newMessage, String phoneUri, String sipUri, Context context) {
		String uri = newMessage.getUri();
		List<MTTPhoneMessage> messages = new ArrayList<MTTPhoneMessage>();
		messages.add(newMessage);
		String displayName = getDisplayName(sipUri, phoneUri, context);
		OnlineStatus o = MTTUri.uriIsSip(uri) ? OnlineStatus.Offline : null;
		Conversation result = new Conversation(phoneUri, sipUri, displayName, messages, context, o, -1);
		return result;
	}

	/**
	 * Picks the first non-empty value in this order: contact name for the phone login, contact
	 * name for the SIP login, the phone login, the SIP login; if all are empty it returns "". With
	 * no contact names found, the phone login is returned.
	 */
	private static String getDisplayName(String sipUri, String phoneUri, Context context) {
		String displayName = "";
		String login1 = MTTUri.getLogin(phoneUri);
		String asdf1 = MTTContact.getDisplayName(login1, context);
		String la2 = "";
		if (sipUri != null) {
			la2 = MTTUri.getLogin(sipUri);
		}
		String asdf2 = MTTContact.getDisplayName(la2, context);
		if (asdf1 != null && asdf1.length() > 0) {
			displayName = asdf1;
		} else if (asdf2 != null && asdf2.length() > 0) {
			displayName = asdf2;
		} else if (login1 != null && login1.length() > 0) {
			displayName = login1;
		} else if (la2 != null && la2.length() > 0) {
			displayName = la2;
		}
		return displayName;
	}

	public boolean hasPhoneUri() {
		return phoneUri != null;
	}

	public boolean hasSipUri() {
		return sipUri != null;
	}

	public List<MTTPhoneMessage> getMessages() {
		return messages;
	}

	public String getUsername() {
		return username;
	}

	public String getDisplayname() {
		return displayName;
	}

	public String getPhoneUri() {
		return phoneUri;
	}

	public String getSipUri() {
		return sipUri;
	}

	public long getContactId() {
		return contactId;
	}

	/**
	 * Counts messages whose isReaded is false. messages must not be null here, unlike in
	 * getTotalMessages, which checks for null.
	 */
	public int getUnreadMessages() {
		// Сколько сообщений не прочитано
		int acc = 0;
		for (MTTPhoneMessage m : messages) {
			if (!m.isReaded()) {
				acc++;
			}
		}
		int unreadMessages = acc;
		return unreadMessages;
	}

	@Override
	public OnlineStatus getOnlineStatus() {
		return status;
	}

	public String getLastMessageText() {
		MTTPhoneMessage lastMessage = getLastMessage();
		return lastMessage == null ? "" : lastMessage.getMessage();
	}

	public long getLastMessageDate() {
		MTTPhoneMessage lastMessage = getLastMessage();
		return (lastMessage == null) ? 0 : lastMessage.getTime();
	}

	/**
	 * "Last" means the final element of the list, so the result depends on the list's current
	 * order; it is null for a null or empty list.
	 */
	private MTTPhoneMessage getLastMessage() {
		MTTPhoneMessage lastMessage = null;
		if (messages != null && messages.size() != 0) {
			int totalMessages = messages.size();
			lastMessage = messages.get(totalMessages - 1);
		}
		return lastMessage;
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
		this.selected = !this.selected;
	}

	@Override
	public void delete() {
	}

	public void onMTTPhoneMessage(MTTPhoneMessage message) {
		final MessageStatus status = message.getStatus();
               // Sent, Missed and Received statuses mark a new message to append; any other status
               // is treated as an update to a message already held.
               if (status == MessageStatus.Sent || status == MessageStatus.Missed || status == MessageStatus.Received) { // новое сообщение
                       addMessage(message);
                       Log.d("CRI", "message added:" + message.getMessage());
		} else {// сообщение обновленное
			updateMessage(message);
                        Log.d("CRI", "message updated:" + message.getMessage());
		}		
	}

	public void addMessage(MTTPhoneMessage message) {
		// Добавить новое сообщение в массив сообщений
		messages.add(message);
	}

	public void addMessages(List<MTTPhoneMessage> messages) {
		// Добавить несколько сообщений (например, зачитанных из базы или истории)
		this.messages.addAll(messages);
	}

	// Обновляет первое сообщение с тем же текстом, но другим статусом
	private void updateMessage(MTTPhoneMessage message) {
		for (MTTPhoneMessage m : messages) {
			if (m.getMessage().equalsIgnoreCase(message.getMessage())) {
				if (m.getStatus().toInt() != message.getStatus().toInt()) {
					m.update(message);
					break;
				}
			}
		}
	}

	public int getTotalMessages() {
		// Вернуть количество обрабатываемых сообщений
		return (messages == null) ? 0 : messages.size();
	}

	public void setStatus(OnlineStatus status) {
		// Онлайн статус можно задавать. Только переменная status
		this.status = status;

	}

	public void sortMessagesByDate() {
		if (messages != null && messages.size() > 0) {
		    Collections.sort(messages, MTTPhoneMessage.lastOnTop);
		}
	}

	/**
	 * Cache for search: the last query and its result, reused when the same query comes again,
	 * ignoring case.
	 */
	private String lastSearch;
	private ConversationSearchResult searchResult;

	@Override
	public ConversationSearchResult search(String search) {
		// A repeated query returns the cached result without scanning again, even if the messages
		// or name have changed since. Both search and displayName must be non-null.
		if (!search.equalsIgnoreCase(lastSearch)) {
			String s = search.toLowerCase();
			Integer sS1 = displayName.toLowerCase().indexOf(s);
			// Offsets include the start and exclude the end: searching "Anna" for "nn" gives 1 and
			// 3, and no match gives -1 and -1.
			Integer sE1 = (sS1 == -1) ? -1 : sS1 + search.length();
			Integer sS2 = -1, sE2 = -1;
			long date = 0;
			String string = "";
			// Messages are scanned from the end of the list backwards and the first hit stops the
			// scan, so the match nearest the end wins.
			for (int i = (messages == null ? 0 : messages.size()) - 1; i >= 0; i--) {
				MTTPhoneMessage m = messages.get(i);
				String text = m.getMessage();
				sS2 = text.toLowerCase().indexOf(s);
				if (sS2 >= 0) {
					sE2 = sS2 + search.length();
					date = m.getTime();
					string = text;
					break;
				}
			}
			if ((sS1 < 0) && (sS2 < 0)) {
				searchResult = null;
			} else {
				// With a name-only match, the date and text come from the last message, or 0 and
				// "" when there are no messages.
				if (date == 0) {
					date = getLastMessageDate();
				}
				if (string.equalsIgnoreCase("")) {
					string = getLastMessageText();
				}
				searchResult = new ConversationSearchResult(sS1, sE1, sS2, sE2, string, date);
			}
			// The query is stored even when nothing matched, so a repeated miss returns null from
			// the cache.
			lastSearch = search;
		}
		return searchResult;
	}

	public ConversationSearchResult getSearchResult() {
		return searchResult;
	}

	public boolean hasSMSMessages() {
		boolean result = false;
		for (MTTPhoneMessage m : messages) {
			// Type 16 is the type this class passes to SMSManager for deletion in
			// removeAllMessages.
			if (m.getType() == 16) {
				result = true;
				break;
			}
		}
		return result;
	}

	public void removeAllMessages(Context context) {
		final Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
		// Without a core, nothing is deleted and the message list is kept.
		if (mcMaybe.hasValue()) {
			List<Integer> smsIds = new ArrayList<Integer>();
			for (MTTPhoneMessage m : messages) {
				// Type 15 entries are removed from the call log by id; the ids of type 16 entries
				// are collected for one batched SMS deletion.
				if (m.getType() == 15) {
					mcMaybe.getValue().deleteCallLog(m.getId());
				}
				if (m.getType() == 16) {
					if (m.getId() == -1) {
						// Это не записанная в базу смска
						int smsId = SMSManager.getSMSMessageId(context, m);
						smsIds.add(smsId);
					} else {
						smsIds.add(m.getId());
					}
				}
			}
			if (smsIds.size() > 0) {
				SMSManager.deleteSMS(context, smsIds);
			}
			// The field gets a new list instead of clearing the old one, so a list passed in at
			// construction keeps its contents.
			this.messages = new ArrayList<MTTPhoneMessage>();
		}
	}

	/**
	 * Conversations with more unread messages come first; on a tie, the one with the newer last
	 * message comes first. When only one side has messages, the side without messages is ordered
	 * first; two empty ones compare equal.
	 */
	public static final Comparator<Conversation> lastOnTop = new Comparator<Conversation>() {
		@Override
		public int compare(Conversation ld, Conversation rd) {
			int unreadLeft = ld.getUnreadMessages();
			int unreadRight = rd.getUnreadMessages();
			int result = 0;
			if (unreadLeft > unreadRight) {
				result = -1;
			} else if (unreadLeft < unreadRight) {
				result = 1;
			} else {
				int totalMessageLeft = ld.getTotalMessages();
				int totalMessageRight = rd.getTotalMessages();
				if (totalMessageLeft > 0 && totalMessageRight > 0) {
					long l = ld.getLastMessage().getTime();
					long r = rd.getLastMessage().getTime();
					if (l > r) {
						result = -1;
					} else if (l < r) {
						result = 1;
					}
				} else if (totalMessageLeft > 0 && totalMessageRight == 0) {
					result = 1;
				} else if (totalMessageLeft == 0 && totalMessageRight > 0) {
					result = -1;
				}
			}
			return result;
		}
	};

	/**
	 * Conversations that have a search result come first, newest date first; those without one go
	 * last and compare equal among themselves. Only the cached results are read.
	 */
	public static final Comparator<Conversation> searchResultComparator = new Comparator<Conversation>() {

		@Override
		public int compare(Conversation left, Conversation right) {
			ConversationSearchResult lCsr = left.getSearchResult();
			ConversationSearchResult rCsr = right.getSearchResult();
			int result = 0;
			if (lCsr == null && rCsr == null) {
				result = 0;
			} else if (lCsr == null && rCsr != null) {
				result = 1;
			} else if (lCsr != null && rCsr == null) {
				result = -1;
			} else if (lCsr != null && rCsr != null) {
				long l = lCsr.getDate();
				long r = rCsr.getDate();
				result = (l < r) ? 1 : (l > r) ? -1 : 0;
			}
			return result;
		}
	};

	@Override
	public void beamDelete(Context context) {
		removeAllMessages(context);
	}
}
