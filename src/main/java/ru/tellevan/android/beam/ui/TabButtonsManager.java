/*
 * Manages a row of tab buttons: clicking a tab sends an event carrying that tab's fragment id, and
 * receiving such an event marks the matching button as selected. The five buttons are looked up in
 * the given content view and linked to their ids twice, once in the click listeners and once in
 * the id-to-button map. Both must use the same ids. Selection changes are posted to the activity's
 * UI thread. Visibility is applied to the enclosing tabs layout as a whole.
 */
package ru.tellevan.android.beam.ui;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.ui.events.InterconnectedEventNode;
import ru.tellevan.android.beam.ui.events.ShowBeamFragmentEventDispatcher;
import ru.tellevan.android.beam.ui.events.ShowBeamFragmentEventListener;

public class TabButtonsManager implements VisibilitySwitchable, EventNodeContainer {

	/**
	 * Carries the dispatcher and listener below; other components reach this manager's events
	 * through getEventNode().
	 */
	private EventNode eventNode;

	private ShowBeamFragmentEventDispatcher beamFragmentEventDispatcher = new ShowBeamFragmentEventDispatcher();

	/**
	 * Highlights the tab whose fragment id arrives in an incoming show-fragment event.
	 */
	private ShowBeamFragmentEventListener beamFragmentEventListener = new ShowBeamFragmentEventListener() {
		@Override
		public void onEventReceived(Event<Integer> event) {
			setButtonSelected(event.getData());
		}
	};

	private Activity activity;

	private LinearLayout tabsLayout;

	private View keypadView;
	private View messagesView;
	private View contactsView;
	private View historyView;
	private View favoritesView;

	// fragment id -> tab button
	private Map<Integer, View> buttons;

    TabButtonsManager(View content, Activity activity) {
        // The dispatcher and listener are registered before any click listener exists, so a tab
        // click cannot fire before the node can carry its event.
        eventNode = new InterconnectedEventNode();
        eventNode.addEventDispatcher(beamFragmentEventDispatcher);
        eventNode.addEventListener(beamFragmentEventListener);

		this.activity = activity;

		tabsLayout = (LinearLayout) content.findViewById(R.id.tabs);

		keypadView = content.findViewById(R.id.beam_keypad_button);
		messagesView = content.findViewById(R.id.beam_messages_button);
		contactsView = content.findViewById(R.id.beam_contacts_button);
		historyView = content.findViewById(R.id.beam_history_button);
		favoritesView = content.findViewById(R.id.beam_favorites_button);

		// Each tab id set here must also be added to the buttons map below, or the tab will send
		// events but never show as selected.
		keypadView.setOnClickListener(getTabClickListener(3));
		messagesView.setOnClickListener(getTabClickListener(6));
		contactsView.setOnClickListener(getTabClickListener(9));
		historyView.setOnClickListener(getTabClickListener(8));
		favoritesView.setOnClickListener(getTabClickListener(4));

		buttons = new HashMap<Integer, View>();
		buttons.put(3, keypadView);
		buttons.put(6, messagesView);
		buttons.put(9, contactsView);
		buttons.put(8, historyView);
		buttons.put(4, favoritesView);
	}

	private View.OnClickListener getTabClickListener(final int fragmentId) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				beamFragmentEventDispatcher.dispatchEvent(new Event<Integer>(fragmentId));
			}
		};
	}

	/**
	 * Runs on the UI thread, so it can be called from any thread. The matching button is selected
	 * and every other one is cleared. An id with no button clears them all. For example, id 8
	 * selects the history button and clears the other four.
	 */
	public void setButtonSelected(final int id) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Set<Integer> keys = buttons.keySet();
				for (Integer key : keys) {
					// The Integer key is unboxed here, so values are compared, not references.
					final boolean selected = (key == id);
					View button = buttons.get(key);
					// Only buttons whose state changes are touched.
					if (button.isSelected() != selected) {
						button.setSelected(selected);
					}
				}
			}
		});
	}

	/**
	 * Clears every tab on the UI thread without sending any event.
	 */
	public void deselectButtons() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Set<Integer> keys = buttons.keySet();
				for (Integer key : keys) {
					View button = buttons.get(key);
					if (button.isSelected()) {
						button.setSelected(false);
					}
				}
			}
		});
		
	}

	@Override
	public boolean isVisible() {
		return tabsLayout.getVisibility() == View.VISIBLE;
	}

	@Override
	public void setVisible(boolean visible) {
		// Hiding uses GONE, so the tabs give up their layout space.
		int visibility = visible ? View.VISIBLE : View.GONE;
		if (tabsLayout.getVisibility() != visibility) {
			tabsLayout.setVisibility(visibility);
		}
	}

	@Override
	public void switchVisibility() {
		// Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE.
		tabsLayout.setVisibility(tabsLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	@Override
	public EventNode getEventNode() {
		return eventNode;
	}

}
