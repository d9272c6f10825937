/*
 * Pairs the latest beam-number lookup reply with the latest tariff reply and reports the tariff
 * only when both concern the number now typed in the phone field. Each reply is stored in its
 * field, and then both stored values go through onTariffAndNumber. When the stored tariff is
 * missing or was priced for another number, a new tariff request is sent for the number's SIP
 * address if it has one, otherwise for its phone. A matching pair goes to the listener given in
 * setup, together with whether the number has a SIP address.
 */
package ru.tellevan.android.beam.fragments.keys;

import android.widget.EditText;

import ru.tellevan.android.beam.TelephoneNumber;
import ru.tellevan.android.beam.Tuple;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.json.getRateTariff.BeamTariff;
import ru.tellevan.android.beam.ui.events.BeamNumberResponse;
import ru.tellevan.android.beam.ui.events.BeamNumberResponseListener;
import ru.tellevan.android.beam.ui.events.TariffListener;
import ru.tellevan.android.beam.ui.events.TariffRequestDispatcher;

public class KeysTariffManager implements EventNodeContainer {
	
	private BeamNumberResponse number;
	private BeamTariff tariff;
	private TariffRequestDispatcher tariffRequestDispatcher = new TariffRequestDispatcher();
	private EditText phoneText;
	private KeysTariffManagerListener keysTariffListener;

	/**
	 * eventNode is initialized before this body runs, even though it is declared at the end of the
	 * class.
	 */
	public KeysTariffManager() {
		eventNode.addEventListener(numberResponseListener);
		eventNode.addEventListener(tariffListener);
		eventNode.addEventDispatcher(tariffRequestDispatcher);
	}
	
	/**
	 * A number with a SIP address needs a tariff priced for that address, so a tariff for its
	 * plain phone fails this check and leads to a new request.
	 */
	private boolean tariffIsOkForNumber(BeamNumberResponse number, BeamTariff tariff) {
		String s = number.hasSip() ? number.getSip() : number.getPhone();
		return tariff.getPhone().equals(s); 
	}
	
	private void requestTariffForNumber(BeamNumberResponse number) {
		String s = number.hasSip() ? number.getSip() : number.getPhone();
		tariffRequestDispatcher.dispatchEvent(new Event<String>(s));
	}
	
	private TariffListener tariffListener = new TariffListener() {
		@Override
		public void onEventReceived(Event<BeamTariff> event) {
			tariff = event.getData();
			onTariffAndNumber(tariff, number);
		}
	};
	
	private BeamNumberResponseListener numberResponseListener = new BeamNumberResponseListener() {
		@Override
		public void onEventReceived(Event<BeamNumberResponse> event) {
			number = event.getData();
			onTariffAndNumber(tariff, number);
		}
	};
	
	public void setup(EditText phoneText, KeysTariffManagerListener keysTariffListener) {
		this.phoneText = phoneText;
		this.keysTariffListener = keysTariffListener;
	}
	
	private void onTariffAndNumber(BeamTariff tariff, BeamNumberResponse number) {
		// Replies for a number the user has since edited away are ignored; before setup the
		// current number is the "-" placeholder.
		if (number == null || !getCurrentNumber().equals(number.getPhone())) return;
		
		if (tariff == null || !tariffIsOkForNumber(number, tariff)) {
			requestTariffForNumber(number);
		} else {
			boolean isBeam = number.hasSip();
			Tuple<BeamTariff, Boolean> data = new Tuple<BeamTariff, Boolean>(tariff, isBeam);
			keysTariffListener.onEventReceived(new Event<Tuple<BeamTariff, Boolean>>(data));
		}
	}
	
	/**
	 * The field text is normalized without a plus, and the reply's phone must equal this form to
	 * be accepted.
	 */
	private String getCurrentNumber() {
		return phoneText == null ? "-" : TelephoneNumber.uniformNoPlus(phoneText.getText().toString());
	}
	
	private EventNode eventNode = new SimpleEventNode();
	@Override
	public EventNode getEventNode() {
		return eventNode;
	}
}
