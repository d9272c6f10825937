/*
 * Dialer screen: a numpad and a delete key edit a phone field, while flag, tariff and beam
 * indicators follow the typed number and a balance line shows the account balance. Outgoing
 * actions such as add contact, call, balance and tariff requests and number lookups leave as
 * events through dispatchers registered on one event node. Balance replies come back through a
 * listener on the same node. Tariff matching is handled by a KeysTariffManager whose node is
 * nested under this fragment's node and which reports back through keysTariffListener. View
 * updates from replies are posted to the UI thread and are dropped while the fragment has no
 * activity.
 */
package ru.tellevan.android.beam.fragments.keys;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import ru.tellevan.android.beam.BeamPreferenceManager;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.TelephoneNumber;
import ru.tellevan.android.beam.Tuple;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.json.balance.JSONBalanceResponse;
import ru.tellevan.android.beam.json.getAccountBalance.BalanceRequestUtils;
import ru.tellevan.android.beam.json.getRateTariff.BeamTariff;
import ru.tellevan.android.beam.ui.FlagView;
import ru.tellevan.android.beam.ui.PhoneText;
import ru.tellevan.android.beam.ui.PrefixTextView;
import ru.tellevan.android.beam.ui.events.BalanceData;
import ru.tellevan.android.beam.ui.events.BalanceDataListener;
import ru.tellevan.android.beam.ui.events.BalanceRequestDispatcher;
import ru.tellevan.android.beam.ui.events.BeamNumberRequestDispatcher;
import ru.tellevan.android.beam.ui.events.CallRequestData;
import ru.tellevan.android.beam.ui.events.CallRequestDispatcher;
import ru.tellevan.android.beam.ui.events.PhoneEventData;
import ru.tellevan.android.beam.ui.events.PhoneEventDispatcher;
import ru.tellevan.android.beam.ui.events.TariffRequestDispatcher;
import ru.tellevan.android.beam.ui.numpad.NumpadEvent;
import ru.tellevan.android.beam.ui.numpad.NumpadEventListener;
import ru.tellevan.android.beam.ui.numpad.NumpadLayout;

public class KeysFragment extends Fragment implements EventNodeContainer {
	
	private PhoneEventDispatcher phoneEventDispatcher = new PhoneEventDispatcher();
	private CallRequestDispatcher callStartDispatcher = new CallRequestDispatcher();
	private BalanceRequestDispatcher balanceRequestDispatcher = new BalanceRequestDispatcher();
	/**
	 * Only a reply holding the A side of BalanceData is shown, as price and currency joined by a
	 * space (for example 12.5 and USD give "12.5 USD"); any other reply leaves the balance text
	 * unchanged.
	 */
	private BalanceDataListener balanceDataListener = new BalanceDataListener() {
		public void onEventReceived(Event<BalanceData> event) {
			BalanceData result = event.getData();
			if (result.isA()) {
				JSONBalanceResponse balance = result.getA();
				String dataCurrency = balance.getCurrency();
				String text = balance.getPrice() + " " + dataCurrency;
				setBalanceValue(text);
			}
		}
	};
	
	/**
	 * Null until onCreateView finds it, which is why requestBalance checks it before writing the
	 * placeholder.
	 */
	private PrefixTextView balanceView;
	private EventNode eventNode = new SimpleEventNode();
	private TariffRequestDispatcher tariffRequestDispatcher = new TariffRequestDispatcher();
	
	/**
	 * Field initializers run before this body whatever their position in the class, so
	 * numberRequestDispatcher and keysTariffManager, declared further down, already exist here.
	 * Adding the manager's node as a child lets its tariff dispatcher and listeners share this
	 * fragment's event wiring.
	 */
	public KeysFragment() {
		eventNode.addEventDispatcher(phoneEventDispatcher);
		eventNode.addEventDispatcher(balanceRequestDispatcher);
		eventNode.addEventDispatcher(callStartDispatcher);
		eventNode.addEventDispatcher(tariffRequestDispatcher);
		eventNode.addEventDispatcher(numberRequestDispatcher);
		eventNode.addEventListener(balanceDataListener);
		eventNode.addEventNode(keysTariffManager.getEventNode());
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.beam_keys, null);
		
		final PhoneText phoneText = (PhoneText)content.findViewById(R.id.numberText);
		NumpadLayout numpad = (NumpadLayout) content.findViewById(R.id.numpad);
		final FlagView flag = (FlagView) content.findViewById(R.id.flag);
		final View flagMask = content.findViewById(R.id.flag_mask);
		tariffText = (PrefixTextView) content.findViewById(R.id.tariff_text);
		
		// Balance display and beam indicator
		balanceView = (PrefixTextView) content.findViewById(R.id.balance_title_text);
		beamFlag = content.findViewById(R.id.beam_flag);

		NumpadEventListener listener = new NumpadEventListener() {

			@Override
			public void onNumpadEvent(NumpadEvent event) {
				// Inserts the key's letters at the cursor position rather than at the end of the
				// text.
				phoneText.appendAtCursor(event.getLetters());
			}
		};
		numpad.setNumpadEventListener(listener);

		// Delete key
		ImageButton delete = (ImageButton) content.findViewById(R.id.delete_btn);
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneText.erase();
			}
		});
		
		// Secret codes
		delete.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Reads the whole field, checks it for a service code, then empties the field
				// whatever the code was; returning true consumes the long press so no plain click
				// follows it.
				String currentText = phoneText.getEditableText().toString();
				secretCodeCheck(currentText);
				phoneText.clean();
				return true;
			}
		});
		
		// Number lookups raised by the phone field leave through this dispatcher, and their
		// replies reach keysTariffManager, which compares them with this same field's current
		// text.
		phoneText.setBeamRequestDispatcher(numberRequestDispatcher);
		keysTariffManager.setup(phoneText, keysTariffListener);
		
		// Update flag and tariff display when the number changes
		phoneText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// A null Editable is treated as an empty number.
				String phone = (s == null) ? "" : s.toString();
			
				if (phone.length() > 0) {
					// The flag and its mask are always shown or hidden together, and visibility is
					// only written when it actually changes.
					flag.setFlag(phone);
					boolean flagVisible = flag.getVisibility() == View.VISIBLE;
					
					if (flag.hasFlag()) {
						if (!flagVisible) {
							flag.setVisibility(View.VISIBLE);
							flagMask.setVisibility(View.VISIBLE);
						}
					} else if (flag.getVisibility() == View.VISIBLE) {
						flag.setVisibility(View.GONE);
						flagMask.setVisibility(View.GONE);
					}
				} else if (flag.getVisibility() == View.VISIBLE) {
					flag.setVisibility(View.GONE);
					flagMask.setVisibility(View.GONE);
				}
				
				if (TelephoneNumber.uniform(phone).length() >= 11 || tariffText.toString().length() <= 0) {
					tariffText.setPrefixText("...");
				} else {
					tariffText.setText("");
				}
				
				// Every edit hides the beam indicator; it comes back only when the tariff manager
				// reports a matching tariff with beam enabled.
				if (beamFlag.getVisibility() != View.GONE) {
					beamFlag.setVisibility(View.GONE);
				}
			}
		});
		
		// Add contact
		ImageButton addContact = (ImageButton) content.findViewById(R.id.add_contact_btn);
		addContact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String number = phoneText.getText().toString();
				dispatchPhoneEvent(number, 900714);
			}
		});
		
		// Call
		ImageButton makeCall = (ImageButton) content.findViewById(R.id.make_call_btn);
		makeCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String number = phoneText.getText().toString();
				if (number.length() > 0) {
					// An empty field sends nothing; the same string is passed as both number
					// arguments.
					CallRequestData data = new CallRequestData(number, number, 17195);
					callStartDispatcher.dispatchEvent(new Event<CallRequestData>(data));
				}
			}
		});
		
		// Requests the balance as soon as the view exists, in addition to the request made
		// whenever the page becomes visible.
		requestBalance();
		return content;
	}
	
	
	/**
	 * Receives a tariff paired with the beam flag from keysTariffManager and hands it on to the
	 * UI-thread update.
	 */
	private KeysTariffManagerListener keysTariffListener = new KeysTariffManagerListener() {
		@Override
		public void onEventReceived(Event<Tuple<BeamTariff, Boolean>> event) {
			Tuple<BeamTariff, Boolean> data = event.getData();
			setTariffOnUiThread(data);
		}
	};
	
	/**
	 * Posts the update to the UI thread and drops it when the fragment is detached. A true flag
	 * shows the beam indicator and a false flag removes it from layout; the tariff line shows
	 * price and currency, for example 0.5 and USD give "0.5 USD".
	 */
	private void setTariffOnUiThread(final Tuple<BeamTariff, Boolean> tariffObject) {
		Activity activity = KeysFragment.this.getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					boolean beamEnabled = tariffObject.getB();
					
					if (beamFlag != null) {
						int visibility = beamEnabled ? View.VISIBLE : View.GONE;
						if (visibility != beamFlag.getVisibility()) {
							beamFlag.setVisibility(visibility);
						}
					}
					
					BeamTariff tariff = tariffObject.getA();
					String dataCurrency = tariff.getCurrency();
					String text = tariff.getPrice() + " " + dataCurrency;
					tariffText.setPrefixText(text);
				}
			});
		}
	}
	
	private PrefixTextView tariffText;
	private View beamFlag;
	private BeamNumberRequestDispatcher numberRequestDispatcher = new BeamNumberRequestDispatcher();
	private KeysTariffManager keysTariffManager = new KeysTariffManager();
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Re-queries the balance each time the page becomes visible to the user, so the value
		// refreshes on every return to this page.
		if (isVisibleToUser) requestBalance();
	}
	
	/**
	 * Does nothing while detached. Otherwise it shows "..." as a pending marker if the view exists
	 * yet, then sends a request event built from the activity; the reply arrives later through
	 * balanceDataListener.
	 */
	private void requestBalance() {
		Activity activity = getActivity();
		if (activity != null) {
			if (balanceView != null) balanceView.setPrefixText("...");
			
			balanceRequestDispatcher.dispatchEvent(BalanceRequestUtils.getBalanceRequestEvent(getActivity()));
		}
	}
	
	private void setBalanceValue(final String text) {
		Activity activity = KeysFragment.this.getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					balanceView.setPrefixText(text);
				}
			});
		}
	}
	
	/**
	 * Wraps the number and a type code into a PhoneEventData event for listeners reached through
	 * the node.
	 */
	private void dispatchPhoneEvent(String number, int type) {
		phoneEventDispatcher.dispatchEvent(new Event<PhoneEventData>(new PhoneEventData(number, type)));
	}
	
	/**
	 * Only exact matches act: "*1" toggles the codec display preference and "*2" the quality
	 * display preference. Any other text, including empty text, does nothing.
	 */
	private void secretCodeCheck(String text) {
		Activity activity = getActivity();
		if (activity != null) {
			if (text.equals("*1")) {
				BeamPreferenceManager.switchCodecDisplay(activity);
			}
	
			if (text.equals("*2")) {
				BeamPreferenceManager.switchQualityDisplay(activity);
			}
		}
	}

	@Override
	public EventNode getEventNode() {
		return eventNode;
	}
}
