/*
 * Asks the user whether an intercepted standard call should go through Beam or the system dialer,
 * and adds the call price once a tariff arrives. showDialog builds and shows the dialog and
 * dispatches a tariff request unless a tariff for the same number is already stored. The tariff
 * listener stores each tariff and, when it matches the number of the dialog on screen, closes that
 * dialog and shows it again with the price. The dialog, the number and the tariff are fields
 * shared by these paths. A null dialog field is what lets showDialog run.
 */
package ru.tellevan.android.beam.call;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import ru.tellevan.android.beam.PhonePreferenceManager;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.TelephoneNumber;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.json.getRateTariff.BeamTariff;
import ru.tellevan.android.beam.ui.BeamDialogClickListener;
import ru.tellevan.android.beam.ui.BeamDialogData;
import ru.tellevan.android.beam.ui.BeamDialogWithImage;
import ru.tellevan.android.beam.ui.events.CallRequestData;
import ru.tellevan.android.beam.ui.events.CallRequestDispatcher;
import ru.tellevan.android.beam.ui.events.TariffListener;
import ru.tellevan.android.beam.ui.events.TariffRequestDispatcher;

public class InterruptedCallDialog implements EventNodeContainer {

	/**
	 * Holds the tariff listener and both dispatchers. getEventNode exposes it so other nodes can
	 * reach them.
	 */
	private EventNode eventNode = new SimpleEventNode();

	private FragmentActivity activity;

	/**
	 * Null while no dialog is open. showDialog does nothing while it is set, so the button and
	 * tariff handlers clear it after dismissing.
	 */
	private BeamDialogWithImage acceptBeamCallDialog = null;

	private CallRequestDispatcher phoneEventDispatcher;

	private TariffRequestDispatcher tariffRequestDispatcher;
	private TariffListener tariffListener;
	private BeamTariff mTariff;
	/**
	 * Number in uniform form without the plus, compared against each tariff's phone in the same
	 * form.
	 */
	private String mPhoneNumber;

	public InterruptedCallDialog(FragmentActivity activity) {
		this.activity = activity;

		phoneEventDispatcher = new CallRequestDispatcher();
		tariffRequestDispatcher = new TariffRequestDispatcher();
		tariffListener = new TariffListener() {

			@Override
			public void onEventReceived(Event<BeamTariff> event) {
				// Stored even when no dialog matches, so a later showDialog for that number uses
				// it without sending a new request.
				mTariff = event.getData();
				// A tariff that arrives while this number's dialog is added closes and reopens it,
				// so the price line is added; also before the dialog's window is first laid out.
				if (mPhoneNumber != null && acceptBeamCallDialog != null
						&& acceptBeamCallDialog.isAdded()) {
					if (TelephoneNumber.uniformNoPlus(mTariff.getPhone()).equals(mPhoneNumber)) {
						// Dismissed and nulled before showDialog, which would otherwise return at
						// once. The reopened dialog is built from mPhoneNumber, so its text and
						// the number given to the dialer are the normalized form rather than the
						// caller's string.
						acceptBeamCallDialog.dismiss();
						acceptBeamCallDialog = null;

						showDialog(mPhoneNumber);
					}
				}
			}
		};

		eventNode.addEventListener(tariffListener);
		eventNode.addEventDispatcher(tariffRequestDispatcher);
		eventNode.addEventDispatcher(phoneEventDispatcher);
	}

	public void showDialog(final String phone) {
		if (acceptBeamCallDialog == null) {
			acceptBeamCallDialog = new BeamDialogWithImage();

			mPhoneNumber = TelephoneNumber.uniformNoPlus(phone);

			// A request goes out only when no tariff is stored or the stored one is for another
			// number. A matching stored tariff is used directly below.
			if (mTariff == null) {
				// Request tariff for the number
				tariffRequestDispatcher.dispatchEvent(new Event<>(mPhoneNumber));
			} else if (!TelephoneNumber.uniformNoPlus(mTariff.getPhone()).equals(mPhoneNumber)) {
				// Stored tariff belongs to another number, request a new one
				mTariff = null;
				tariffRequestDispatcher.dispatchEvent(new Event<>(mPhoneNumber));
			}

			// Creating dialog
			FragmentManager fragmentManager = activity.getSupportFragmentManager();

			BeamDialogData phoneSelectorData;
			String acceptBeamCallDialogTag = "acceptBeamCallDialog";
			String phoneNumberTitle = activity
					.getString(R.string.beam_dialog_interception_standard_call_title);
			String text = new StringBuilder()
					.append(activity.getString(R.string.beam_dialog_interception_standard_call_text_1))
					.append("\n").append(phone).append("\n")
					.append(activity.getString(R.string.beam_dialog_interception_standard_call_text_2))
					.toString();

			// The price follows a blank line, e.g. price 1.5 with currency "USD" gives "1.5 USD".
			// The tariff is then cleared, so it serves one dialog only.
			if (mTariff != null) {
				String dataCurrency = mTariff.getCurrency();
				String textTariff = mTariff.getPrice() + " " + dataCurrency;
				text += "\n\n" + textTariff;
				mTariff = null;
			}
			// Order matters: the listener treats id 0 as the cancel button, which opens the system
			// dialer, and id 1 as the call button.
			String[] buttons = {
					activity.getString(R.string.beam_dialog_interception_standard_call_button_cancel),
					activity.getString(R.string.beam_dialog_interception_standard_call_button_call) };
			BeamDialogClickListener acceptDeleteDialogListener = new BeamDialogClickListener() {

				@Override
				public void onEventReceived(Event<Integer> event) {
					int id = event.getData();
					acceptBeamCallDialog.dismiss();
					acceptBeamCallDialog = null;
					if (id == 0) {
						// There is only one case, when user presses
						// "Cancel" in this interception beam - he want to
						// use standard phone.
						activity.startActivity(CallInterrupterManager.getIntentActionCallToDialer(
								activity, phone));

						// Finish phone call dialing activity
						activity.finish();
					} else if (id == 1) {
						// On first launch the call button only closes the dialog, and no call
						// request is dispatched.
						if (!PhonePreferenceManager.isFirstLaunch(activity)) {
							CallRequestData data = new CallRequestData(
									phone,
									phone,
									17195);
							phoneEventDispatcher.dispatchEvent(new Event<CallRequestData>(data));
						}
					}
				}
			};

			phoneSelectorData = new BeamDialogData(phoneNumberTitle, text, buttons,
					acceptDeleteDialogListener, true);
			acceptBeamCallDialog.setData(phoneSelectorData);

			acceptBeamCallDialog.show(fragmentManager, acceptBeamCallDialogTag);
			// Added now, so a tariff that comes next finds the dialog and reopens it with the price.
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public EventNode getEventNode() {
		return eventNode;
	}
}
