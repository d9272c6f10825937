/*
 * Lists the conversations of the messages tab and turns row taps and header clicks into chat start
 * events. BeamConversationsLoader delivers lists to onLoadFinished, which builds the adapter once
 * and afterwards only replaces its list; every delivered list also goes to
 * missedMessagesDispatcher. The fragment reaches the rest of the app only through eventNode, which
 * the constructor fills with three dispatchers and the header listener. The view and the first
 * load can finish in either order, so onCreateView and onLoadFinished both bind the adapter when
 * the other side already exists.
 */
package ru.tellevan.android.beam.fragments.messages;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.tellevan.android.beam.AdapterFormat;
import ru.tellevan.android.beam.NDAdvancedAdapter;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.chat.Conversation;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.fragments.history.HistoryFragment;
import ru.tellevan.android.beam.ui.LoaderDataChangedCallback;
import ru.tellevan.android.beam.ui.Utils;
import ru.tellevan.android.beam.ui.events.ChatStartData;
import ru.tellevan.android.beam.ui.events.ChatStartDispatcher;
import ru.tellevan.android.beam.ui.events.HeaderEventData;
import ru.tellevan.android.beam.ui.events.HeaderEventListener;
import ru.tellevan.android.beam.ui.events.HeaderSetupEventData;
import ru.tellevan.android.beam.ui.events.HeaderSetupEventDispatcher;
import ru.tellevan.android.beam.ui.events.MissedMessagesDispatcher;

/**
 * The messages tab: SIP and SMS conversations from BeamConversationsLoader, most urgent first. A
 * tap opens the conversation in the chat, the header chat button starts a new one.
 */
public class MessagesFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Conversation>>,
		EventNodeContainer, LoaderDataChangedCallback {

	/**
	 * The screen id the header reports; headerListener acts only on clicks that carry it.
	 */
	private static final int MESSAGES_FRAGMENT_ID = 6;
	/**
	 * Key of the conversations loader in this fragment's LoaderManager, used to create it in
	 * onCreate and to look it up in setUserVisibleHint.
	 */
	private static final int CONVERSATIONS_LOADER_ID = 2004;
	/**
	 * Button ids sent in the header setup; NEW_CHAT_BUTTON_ID is also the one headerListener
	 * matches.
	 */
	private static final int LEFT_MENU_BUTTON_ID = 7;
	private static final int NEW_CHAT_BUTTON_ID = 8;

	/**
	 * Null until the first load finishes, then reused, so it survives view recreation.
	 */
	private NDAdvancedAdapter<Conversation> adapter;
	private ListView listView;
	/**
	 * Read from resources in onCreate and used to format each row's date.
	 */
	private String[] months, weekDays;
	private String yesterday;

	private EventNode eventNode = new SimpleEventNode();
	private ChatStartDispatcher chatStartDispatcher = new ChatStartDispatcher();
	private HeaderSetupEventDispatcher headerSetupDispatcher = new HeaderSetupEventDispatcher();
	/** The unread total of the loaded conversations, for the badge on the tab. */
	private MissedMessagesDispatcher missedMessagesDispatcher = new MissedMessagesDispatcher();
	private HeaderEventListener headerListener = new HeaderEventListener() {
		@Override
		public void onEventReceived(Event<HeaderEventData> event) {
			HeaderEventData data = event.getData();
			// All three checks must pass: a click in another screen's header, or on the menu
			// button, is ignored.
			if (data.getFragmentId() == MESSAGES_FRAGMENT_ID && data.isButtonClickedData()
					&& data.getButtonId() == NEW_CHAT_BUTTON_ID) {
				chatStartDispatcher.dispatchEvent(new Event<ChatStartData>(ChatStartData.getNewChatData()));
			}
		}
	};

	private AdapterFormat<Conversation> format = new AdapterFormat<Conversation>() {
		@Override
		public void setData(Conversation data, View view) {
			((TextView) view.findViewById(R.id.display_name)).setText(data.getDisplayname());
			((TextView) view.findViewById(R.id.message)).setText(data.getLastMessageText());
			((TextView) view.findViewById(R.id.date)).setText(HistoryFragment.getDateForStory(
					Utils.calendarFromTime(data.getLastMessageDate()), months, weekDays, yesterday));
			// the number of unread messages, hidden when there are none
			TextView counter = (TextView) view.findViewById(R.id.counter);
			int unread = data.getUnreadMessages();
			counter.setText(String.valueOf(unread));
			counter.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
		}
	};

	public MessagesFragment() {
		// Wiring happens in the constructor, so the node is complete before any lifecycle method
		// dispatches through it.
		eventNode.addEventDispatcher(chatStartDispatcher);
		eventNode.addEventDispatcher(headerSetupDispatcher);
		eventNode.addEventDispatcher(missedMessagesDispatcher);
		eventNode.addEventListener(headerListener);
	}

	/**
	 * Each time the tab is shown the conversations are loaded again, as messages read in the chat
	 * meanwhile change the unread counts.
	 */
	@Override
	public void setUserVisibleHint(boolean visible) {
		super.setUserVisibleHint(visible);
		// When the fragment is not added, no loader lookup is made; before onCreate has run the
		// lookup also yields null.
		Loader<List<Conversation>> loader = isAdded() ? getLoaderManager().<List<Conversation>>getLoader(CONVERSATIONS_LOADER_ID) : null;
		if (visible && loader != null) {
			// Makes the loader load again, now or at its next start, and the fresh list arrives in
			// onLoadFinished.
			loader.onContentChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		months = getResources().getStringArray(R.array.months);
		weekDays = getResources().getStringArray(R.array.days_full);
		yesterday = getResources().getString(R.string.beam_date_yesterday);
		// initLoader reuses an existing loader with this id instead of creating a second one.
		getLoaderManager().initLoader(CONVERSATIONS_LOADER_ID, null, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.beam_messages_fragment, null);
		listView = (ListView) root.findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Conversations with a Beam number are continued over SIP, the others by SMS.
				Conversation conversation = adapter.getItem(position);
				String uri = conversation.hasSipUri() ? conversation.getSipUri() : conversation.getPhoneUri();
				ChatStartData data = new ChatStartData(conversation.getDisplayname(), uri, null, null,
						ChatStartData.NORMAL_DIALOGUE_MODE);
				chatStartDispatcher.dispatchEvent(new Event<ChatStartData>(data));
			}
		});
		// On a recreated view the adapter from an earlier load is attached at once; on first
		// creation it is still null, and onLoadFinished attaches it later.
		if (adapter != null) {
			listView.setAdapter(adapter);
		}
		// The replacer keeps no header for this screen, so it sets its own each time it is shown.
		List<Integer> buttons = new ArrayList<Integer>();
		buttons.add(LEFT_MENU_BUTTON_ID);
		buttons.add(NEW_CHAT_BUTTON_ID);
		headerSetupDispatcher.dispatchEvent(new Event<HeaderSetupEventData>(
				HeaderSetupEventData.getButtonsSwitchData(buttons, null, null)));
		return root;
	}

	@Override
	public Loader<List<Conversation>> onCreateLoader(int id, Bundle args) {
		BeamConversationsLoader loader = new BeamConversationsLoader(getActivity());
		loader.setLoaderDataChangedCallback(this);
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<List<Conversation>> loader, List<Conversation> conversations) {
		// The first list creates the adapter with Conversation.lastOnTop as its comparator; later
		// lists replace its contents in the same adapter object.
		if (adapter == null) {
			adapter = new NDAdvancedAdapter<Conversation>(getActivity(), R.layout.beam_messages_fragment_entry,
					conversations, format, null, Conversation.lastOnTop);
		} else {
			adapter.setList(conversations);
		}
		// The view may not exist when a load finishes; onCreateView then attaches the adapter
		// instead.
		if (listView != null) {
			listView.setAdapter(adapter);
		}
		// Every load, including reloads triggered by setUserVisibleHint, publishes the list again
		// for the tab badge.
		missedMessagesDispatcher.dispatchEvent(conversations);
	}

	@Override
	public void onLoaderReset(Loader<List<Conversation>> loader) {
		// Only empties the adapter; the object is kept, and the next onLoadFinished refills it.
		if (adapter != null) {
			adapter.clear();
		}
	}

	/**
	 * Called off the UI thread after the loader changed its list in place. Setting that list again
	 * sorts and shows it.
	 */
	@Override
	public void onLoaderDataChanged() {
		Activity activity = getActivity();
		// Skips the refresh when the fragment is detached or no load has finished yet, since there
		// is no activity to post to or nothing to redraw.
		if (activity != null && adapter != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.setList(adapter.getList());
					// Uses the same list that was changed in place, so the badge sees the updated
					// unread counts.
					missedMessagesDispatcher.dispatchEvent(adapter.getList());
				}
			});
		}
	}

	@Override
	public EventNode getEventNode() {
		return eventNode;
	}
}
