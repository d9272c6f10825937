package ru.tellevan.android.beam.fragments.tabs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.tellevan.android.beam.PhonePreferenceManager;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.call.BeamCallManager;
import ru.tellevan.android.beam.core.MTTPhoneCall;
import ru.tellevan.android.beam.core.MTTPhoneMessage;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.fragments.favorites.FavoriteSelectionListener;
import ru.tellevan.android.beam.messages.MessageManager;
import ru.tellevan.android.beam.ui.events.ApplicationState;
import ru.tellevan.android.beam.ui.events.ApplicationStateListener;
import ru.tellevan.android.beam.ui.events.BeamMessageListener;
import ru.tellevan.android.beam.ui.events.BeamSelectFromContactsEventListener;
import ru.tellevan.android.beam.ui.events.CallStateListener;
import ru.tellevan.android.beam.ui.events.IncallListener;
import ru.tellevan.android.beam.ui.events.InterconnectedEventNode;
import ru.tellevan.android.beam.ui.events.MissedCallsListener;
import ru.tellevan.android.beam.ui.events.MissedCallsRequestDispatcher;
import ru.tellevan.android.beam.ui.events.MissedMessagesListener;
import ru.tellevan.android.beam.ui.events.SelectFromContacts;
import ru.tellevan.android.beam.ui.events.ShowBeamFragmentEventDispatcher;
import ru.tellevan.android.beam.ui.events.ShowBeamFragmentEventListener;
import ru.tellevan.android.mttcontact.util.Profiler;

/**
 * Tab bar. It tracks the current fragment id, highlights the matching button, hides itself during
 * calls, favorites selection and the listed screens, and shows missed-call and unread-message
 * counters.
 */
public class TabsFragment extends Fragment implements EventNodeContainer {

	private EventNode eventNode;

	private ShowBeamFragmentEventDispatcher beamFragmentDispatcher;
	{
		// Created in an initializer so the node and dispatcher exist before the constructor
		// registers listeners on them.
		eventNode = new InterconnectedEventNode();
		beamFragmentDispatcher = new ShowBeamFragmentEventDispatcher();
	}

	/**
	 * Records the new fragment id before deciding visibility, because callStateListener later
	 * reads it to decide whether to reshow.
	 */
	private ShowBeamFragmentEventListener beamFragmentListener = new ShowBeamFragmentEventListener() {

		@Override
		public void onEventReceived(Event<Integer> event) {
			int id = event.getData();
			currentBeamFragmentId = id;
			setViewSelectedOnUIThread(id);
			// During a call or favorites selection, the bar can only be hidden here, never shown.
			if (incallListener.inCall() || favoriteSelectionListener.isSelectingFavorites() ) {
				if (isFragmentVisible()) {
					setFragmentVisible(false);
				}
			} else {
				if (FRAGMENTS_WITHOUT_TABS.contains(currentBeamFragmentId)) {
					setFragmentVisible(false);
				} else {
					setFragmentVisible(true);
				}
			}
			// Id 8 is the history button's id, so opening history marks calls as seen and zeroes
			// the counter.
			if (id == 8) {
				dropMissedCallsCounter(); 
			}
		}

	};

	private IncallListener incallListener = new IncallListener();

	private BeamSelectFromContactsEventListener mBeamFavoriteAddContactEventListener = new BeamSelectFromContactsEventListener() {

		@Override
		public void onEventReceived(Event<SelectFromContacts> event) {
			setFragmentVisible(false);
		}

	};

	/** A message that arrives raises the badge, whether or not the messages tab has been shown. */
	private BeamMessageListener messageListener = new BeamMessageListener() {

		@Override
		public void onEventReceived(Event<MTTPhoneMessage> event) {
			updateUnreadMesasges();
		}

	};

	private MissedMessagesListener missedMessagesListener = new MissedMessagesListener() {

		@Override
		public void onEventReceived(Event<Integer> eventData) {
			setUnreadMessages(eventData.getData());
		}

	};

	/**
	 * Running streams hide the bar. When a call ends, the missed-call counter is refreshed: it is
	 * zeroed if history is the current screen, otherwise a new count is requested. The bar is then
	 * reshown unless the current screen is in FRAGMENTS_WITHOUT_TABS.
	 */
	private CallStateListener callStateListener = new CallStateListener() {

		@Override
		public void onEventReceived(Event<MTTPhoneCall.State> event) {
			MTTPhoneCall.State state = event.getData();
			if (state == MTTPhoneCall.State.StreamsRunning) {
				setFragmentVisible(false);
			} else if (BeamCallManager.isEndBeamCallState(state)) {
				if (currentBeamFragmentId == 8) {
					dropMissedCallsCounter();
				} else {
					updateMissedCallsCounter();
				}
				if (!FRAGMENTS_WITHOUT_TABS.contains(currentBeamFragmentId)) {
					setFragmentVisible(true);
				}
			}
		}

	};

	private MissedCallsRequestDispatcher missedCallsRequestDispatcher = new MissedCallsRequestDispatcher();

	private MissedCallsListener missedCallsListener = new MissedCallsListener() {

		@Override
		public void onEventReceived(Event<Integer> eventData) {
			displayMissedCalls(eventData.getData());
		}

	};

	/**
	 * Only SERVICE_ONLINE_REGISTERED_MODE triggers a refresh. Both counters are then refreshed and
	 * each refresh is timed.
	 */
	private ApplicationStateListener applicationStateListener = new ApplicationStateListener() {

		@Override
		public void onEventReceived(Event<ApplicationState> event) {
			ApplicationState type = event.getData();
			Log.d("CRI", "tabs got app state:" + type.getType());
			if (type == ApplicationState.SERVICE_ONLINE_REGISTERED_MODE) {
				Profiler profiler = new Profiler("missed calls");
				updateMissedCallsCounter();
				profiler.printTimePassed();
				Profiler profiler2 = new Profiler("missed messages");
				updateUnreadMesasges();
				profiler2.printTimePassed();
			}
		}

	};

	private FavoriteSelectionListener favoriteSelectionListener = new FavoriteSelectionListener();

	public TabsFragment() {
		eventNode.addEventListener(beamFragmentListener);
		eventNode.addEventListener(mBeamFavoriteAddContactEventListener);
		eventNode.addEventListener(callStateListener);
		eventNode.addEventListener(incallListener);
		eventNode.addEventListener(missedCallsListener);
		eventNode.addEventListener(applicationStateListener);
		eventNode.addEventListener(missedMessagesListener);
		eventNode.addEventListener(messageListener);
		eventNode.addEventDispatcher(beamFragmentDispatcher);
		eventNode.addEventDispatcher(missedCallsRequestDispatcher );
		eventNode.addEventNode(favoriteSelectionListener.getEventNode());

		// Maps a fragment id to a button index: 0 favorites, 1 history, 2 contacts, 3 messages, 4
		// keypad. Ids 11 and 10 share the history and contacts indexes, so those buttons stay
		// highlighted. Ids missing from the map deselect all buttons.
		buttonsIndexes = new HashMap<Integer, Integer>();
		buttonsIndexes.put(4, 0);
		buttonsIndexes.put(8, 1);
		buttonsIndexes.put(9, 2);
		buttonsIndexes.put(6, 3);
		buttonsIndexes.put(3, 4);
		buttonsIndexes.put(11, 1);
		buttonsIndexes.put(10, 2);
	}

	/**
	 * Fragment ids for which the tab bar is hidden.
	 */
	private static final List<Integer> FRAGMENTS_WITHOUT_TABS;

	static {
		FRAGMENTS_WITHOUT_TABS = new ArrayList<Integer>();
		FRAGMENTS_WITHOUT_TABS.add(0);
		FRAGMENTS_WITHOUT_TABS.add(18);
		FRAGMENTS_WITHOUT_TABS.add(15);
		FRAGMENTS_WITHOUT_TABS.add(17);
		FRAGMENTS_WITHOUT_TABS.add(16);
	}

	private int currentBeamFragmentId;
	private Map<Integer, Integer> buttonsIndexes;

	private void setViewSelectedOnUIThread(final int fragmentId) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setViewSelected(fragmentId);
				}

			});
		}
	}

	private void setViewSelected(int fragmentId) {
		// -1 matches no button, so an unmapped id clears every selection.
		int selected = -1;
		if (buttonsIndexes.containsKey(fragmentId)) {
			selected = buttonsIndexes.get(fragmentId);
		}
		favorites.setSelected(selected == 0);
		history.setSelected(selected == 1);
		contacts.setSelected(selected == 2);
		messages.setSelected(selected == 3);
		keypad.setSelected(selected == 4);
	}

	private void updateUnreadMesasges() {
		Activity activity = getActivity();
		if (activity != null) {
			// The count is read on the calling thread, and only the display is posted to the UI
			// thread.
			final int unreadMessages = MessageManager.getUnreadMessagesCount(activity);
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					displayMissedMessages(unreadMessages);
				}
			});
		}
	}

	private void setUnreadMessages(final int unreadMessages) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					displayMissedMessages(unreadMessages);
				}
			});
		}
	}

	private void setFragmentVisible(final boolean visible) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					getView().setVisibility(visible ? View.VISIBLE : View.GONE);
				}
			});
		}
	}

	private ImageButton favorites;
	private ImageButton history;
	private ImageButton contacts;
	private ImageButton messages;
	private ImageButton keypad;

	private TextView missedCallsCounter;
	private TextView missedMessagesCounter;

	private void dropMissedCallsCounter() {
		Activity activity = getActivity();
		if (activity != null) {
			// Stores the current time as the last history visit. updateMissedCallsCounter later
			// sends this value with its request.
			PhonePreferenceManager.setLastHistoryVisit(getActivity(), Calendar.getInstance().getTimeInMillis());
			displayMissedCalls(0);
		}
	}

	private void displayMissedCalls(Integer eventData) {
		setCounter(missedCallsCounter, eventData);
	}
	
	private void displayMissedMessages(Integer eventData) {
		setCounter(missedMessagesCounter, eventData);
	}
	
	/**
	 * Zero or negative hides the badge. Counts of 100 or more show "99", so 42 shows "42" and 150
	 * shows "99".
	 */
	private void setCounter(TextView counter, Integer count) {
		if (count <= 0) {
			counter.setVisibility(View.GONE);
			return;
		}
		counter.setVisibility(View.VISIBLE);
		counter.setText(count < 100 ? count.toString() : "99");
	}

	/**
	 * A fragment with no view counts as not visible.
	 */
	private boolean isFragmentVisible() {
		return getView() != null && getView().getVisibility() == View.VISIBLE;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.beam_tab_buttons, null);
		// In the layout editor, lookups and listeners are skipped and the fields stay null.
		if (!content.isInEditMode()) {
			favorites = (ImageButton) content.findViewById(R.id.beam_favorites_button);
			history = (ImageButton) content.findViewById(R.id.beam_history_button);
			contacts = (ImageButton) content.findViewById(R.id.beam_contacts_button);
			messages = (ImageButton) content.findViewById(R.id.beam_messages_button);
			keypad = (ImageButton) content.findViewById(R.id.beam_keypad_button);

			missedCallsCounter = (TextView) content.findViewById(R.id.beam_missed_calls_amount);
			missedMessagesCounter = (TextView) content.findViewById(R.id.beam_missed_messages_amount);

			// Each button sends its own fragment id, and these ids are the keys of buttonsIndexes.
			favorites.setOnClickListener(showFragmentListener(4));
			history.setOnClickListener(showFragmentListener(8));
			contacts.setOnClickListener(showFragmentListener(9));
			messages.setOnClickListener(showFragmentListener(6));
			keypad.setOnClickListener(showFragmentListener(3));
		}
		return content;
	}

	/**
	 * Only dispatches a request carrying the last visit time. The counter is not changed here.
	 */
	private void updateMissedCallsCounter() {
		Activity activity = getActivity();
		if (activity != null) {
			Long lastVisitDate = PhonePreferenceManager.getLastHistoryVisit(activity);
			missedCallsRequestDispatcher.dispatchEvent(new Event<Long>(lastVisitDate));
		}
	}

	private View.OnClickListener showFragmentListener(final int id) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				beamFragmentDispatcher.dispatchEvent(new Event<Integer>(id));
			}
		};
	}

	@Override
	public EventNode getEventNode() {
		return eventNode;
	}

}
