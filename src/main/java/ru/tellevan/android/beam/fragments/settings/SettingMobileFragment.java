/*
 * Shows the stored number with a leading "+" and, when the continue button is pressed, sends an
 * Event carrying REGISTRATION_FRAGMENT_ID through its dispatcher. The dispatcher sits on the
 * fragment's event node, so whatever attaches to getEventNode receives that request.
 */
package ru.tellevan.android.beam.fragments.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.tellevan.android.beam.BeamPreferenceManager;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.ui.events.ShowBeamFragmentEventDispatcher;

/**
 * Shows the registered mobile number. The server knows no number change, so a new number is
 * registered and confirmed by SMS like the first one: the button opens the registration screen.
 */
public class SettingMobileFragment extends Fragment implements EventNodeContainer {

	/**
	 * The payload of the show-screen event sent on every press of the continue button.
	 */
	private static final int REGISTRATION_FRAGMENT_ID = 15;

	private EventNode eventNode = new SimpleEventNode();
	private ShowBeamFragmentEventDispatcher showFragmentDispatcher = new ShowBeamFragmentEventDispatcher();

	public SettingMobileFragment() {
		// Attached in the constructor, before onCreateView can wire the button, so the dispatcher
		// is already on the node when a press dispatches.
		eventNode.addEventDispatcher(showFragmentDispatcher);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.beam_setting_phone, null);
		TextView phone = (TextView) root.findViewById(R.id.phone_number);
		// The number is stored without its plus sign, so one is prepended here; e.g. stored
		// "12025550150" shows as "+12025550150".
		phone.setText("+" + BeamPreferenceManager.getPhoneNoPlus(getActivity()));
		root.findViewById(R.id.continue_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFragmentDispatcher.dispatchEvent(new Event<Integer>(REGISTRATION_FRAGMENT_ID));
			}
		});
		return root;
	}

	@Override
	public EventNode getEventNode() {
		return eventNode;
	}
}
