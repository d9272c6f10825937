/*
 * Runs the confirmation-code step of registration, where the code is typed by the user or taken
 * from an incoming SMS. Pressing the confirm button shows a preloader and then takes one of two
 * paths. If registration is required, a registration request runs first and the code it returns
 * feeds an account-data request; otherwise the typed code goes straight to the account-data
 * request. A successful account-data response stores the token, email and currency, shows a
 * congratulations dialog and dispatches a login attempt. Failures show an error dialog and
 * re-enable the button. SMS codes and preloader dismissal that arrive while the fragment is hidden
 * are held until the next setUserVisibleHint call.
 */
package ru.tellevan.android.beam.fragments.registration;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import ru.tellevan.android.beam.BeamPreferenceManager;
import ru.tellevan.android.beam.Either;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.SimpleAsyncTaskCallback;
import ru.tellevan.android.beam.analytics.BeamAnalytics;
import ru.tellevan.android.beam.core.MTTPhoneMessage;
import ru.tellevan.android.beam.core.MTTUri;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventListener;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.fragments.settings.SettingsData;
import ru.tellevan.android.beam.json.BeamJSON;
import ru.tellevan.android.beam.json.BeamJSONErrorResponse;
import ru.tellevan.android.beam.json.BeamJSONToken;
import ru.tellevan.android.beam.json.JSONParserError;
import ru.tellevan.android.beam.json.NumberType;
import ru.tellevan.android.beam.json.accountdata.AccountDataRequestData;
import ru.tellevan.android.beam.json.accountdata.AccountDataRequestTask;
import ru.tellevan.android.beam.json.accountdata.AccountDataResponse;
import ru.tellevan.android.beam.json.accountdata.AccountDataResponseData;
import ru.tellevan.android.beam.json.getSIPbyDEF.GetSIPbyDEFData;
import ru.tellevan.android.beam.json.registerCustomer.BeamRegistrationData;
import ru.tellevan.android.beam.json.registerCustomer.BeamRegistrationRequestTask;
import ru.tellevan.android.beam.json.registerCustomer.BeamRegistrationResponse;
import ru.tellevan.android.beam.system.BeamDialogUtil;
import ru.tellevan.android.beam.system.LoginAttemptData;
import ru.tellevan.android.beam.system.LoginAttemptDispatcher;
import ru.tellevan.android.beam.ui.BeamDialogClickListener;
import ru.tellevan.android.beam.ui.BeamDialogData;
import ru.tellevan.android.beam.ui.BeamFragmentReplacer;
import ru.tellevan.android.beam.ui.BeamPreloader;
import ru.tellevan.android.beam.ui.TextChangeWatcher;
import ru.tellevan.android.beam.ui.events.BeamMessageListener;
import ru.tellevan.android.beam.ui.events.ShowBeamFragmentEventDispatcher;
import ru.tellevan.android.beam.ui.events.ShowOverlayFragmentEventDispatcher;

public class ConfirmationFragment extends Fragment implements EventNodeContainer {

	/**
	 * Error code in the account-data response that is shown as a wrong confirmation code; any
	 * other error code gets the generic service error dialog.
	 */
	private final int PERMISSION_DENIED = -32002;
	
	private ShowOverlayFragmentEventDispatcher showOverlayFragmentDispatcher = new ShowOverlayFragmentEventDispatcher();
	private ShowBeamFragmentEventDispatcher showBeamFragmentDispatcher = new ShowBeamFragmentEventDispatcher();
	private LoginAttemptDispatcher loginAttemptDispatcher = new LoginAttemptDispatcher();
	
	/**
	 * All three error dialogs share this tag, while the congratulations dialog uses its own.
	 */
	private final String errorDialogTag = "error";
	private final String congratsDialogTag = "congrats";
	
	/**
	 * Shown on click and dismissed by whichever callback ends the flow, or later by
	 * setUserVisibleHint when the fragment was hidden at that moment.
	 */
	private BeamPreloader preloader = new BeamPreloader();
	private final String preloaderTag = "preloader";
	
	/**
	 * Assigned at the end of onCreateView, and read by every dialog helper.
	 */
	private FragmentManager fragmentManager;
	
	private TextView codeText;
	private Button confirmButton;
	
	/**
	 * Digits from an SMS that arrived while hidden; applied to the code field and cleared when the
	 * fragment next becomes visible.
	 */
	private String storedSMSCode;
	/**
	 * Last value passed to setUserVisibleHint; it starts false, so a message received before the
	 * first hint is stored rather than shown.
	 */
	private boolean visible = false;
	/**
	 * Set when the account-data callback finishes while the fragment is hidden, so the preloader
	 * is dismissed on the next visibility change.
	 */
	private boolean preloaderNeedsToBeDismissed = false;
	
	/**
	 * Called on each edit through codeTextChangeWatcher, which the constructor wires up, so the
	 * button is enabled only while the field holds non-blank text.
	 */
	private EventListener<Object> inputListener = new EventListener<Object>() {
		@Override
		public void onEventReceived(final Event<Object> e) {
			confirmButton.setEnabled(interfaceSet());
		}
	};
	
	
	/**
	 * Pressing the congratulations dialog button asks the host to show the fragment with id
	 * KEYS_FRAGMENT_ID.
	 */
	private BeamDialogClickListener congratsDialogListener = new BeamDialogClickListener() {
		
		@Override
		public void onEventReceived(final Event<Integer> event) {
			showBeamFragmentDispatcher.dispatchEvent(new Event<Integer>(BeamFragmentReplacer.KEYS_FRAGMENT_ID));
		}
	};
	
	/**
	 * The outer Either holds a parsed response (A) or parser errors (B); the inner response holds
	 * a code (A) or a service error (B). Only on a code does the preloader stay up, because the
	 * flow continues into the account-data request; every failure dismisses it, shows a dialog and
	 * re-enables the button.
	 */
	private SimpleAsyncTaskCallback<Either<BeamRegistrationResponse, List<JSONParserError>>> registrationCallback 
				  = new SimpleAsyncTaskCallback<Either<BeamRegistrationResponse, List<JSONParserError>>>() {

		@Override
		public void onTaskResult(final Either<BeamRegistrationResponse, List<JSONParserError>> result) {
		
			if(result.isA()) {
				BeamRegistrationResponse response = result.getA();
				if(response.isA()) {
					String code = result.getA().getA();
					executeAccountDataRequestTask(code);	
				} else {
					preloader.dismiss();
					showServiceErrorDialog(result.getA().getB());
					confirmButton.setEnabled(true);
				}
			} else {
				preloader.dismiss();
				showJsonErrorDialog(result.getB());
				confirmButton.setEnabled(true);
			}
			
		}
		
	};
	
	/**
	 * Pairs the phone number saved in preferences by the earlier registration step with the given
	 * code. It is reached both after registration and directly from the click, and its result
	 * arrives in accountDataCallback.
	 */
	private void executeAccountDataRequestTask(final String code) {
		final RegistrationFragmentData savedData = RegistrationFragmentData.getFromPreferences(getActivity());
		final String jsonUrl = BeamJSON.BEAM_JSON_URL;
		final int productId = BeamJSON.getProductId(getActivity());
		AccountDataRequestData accountDataRequestData
			= new AccountDataRequestData(savedData.getPhoneNoPlus(), code, jsonUrl, productId);
		
		AccountDataRequestTask accountDataRequestTask = new AccountDataRequestTask(
				accountDataCallback,
				accountDataRequestData);
		
		accountDataRequestTask.execute();
	}
	
	/**
	 * Unlike the registration callback, this handles the preloader first, whatever the outcome,
	 * deferring dismissal when the fragment is hidden.
	 */
	private SimpleAsyncTaskCallback<Either<AccountDataResponse, List<JSONParserError>>> accountDataCallback
						= new SimpleAsyncTaskCallback<Either<AccountDataResponse, List<JSONParserError>>>() {
			@Override
			public void onTaskResult(final Either<AccountDataResponse, List<JSONParserError>> result) {
				
				if(visible) {
					preloader.dismiss();
				} else {
					preloaderNeedsToBeDismissed = true;
				}
				
				final Context context = getActivity();
				if(result.isA() && context != null) {
					if(result.getA().isA()) {
						// The dialog is shown before the returned account data is stored and
						// before the login attempt is dispatched.
						showCongratsDialog();
						final AccountDataResponseData data = result.getA().getA();
						
						BeamJSONToken.storeToken(context, data.getToken());
						SettingsData.saveEmail(context, data.getEmail());
						BeamPreferenceManager.setUserCurrency(context, data.getCurrency());
						
						String username = data.getLogin();
						String pass = data.getPass();
						// Built from the login and password returned by the server; listeners
						// receive it through the event node registered in the constructor.
						final LoginAttemptData requestData = new LoginAttemptData(username, pass);
						loginAttemptDispatcher.dispatchEvent(new Event<LoginAttemptData>(requestData));
						
						
					} else {
						final BeamJSONErrorResponse errorResponse = result.getA().getB();
						// For example, an error code of -32002 shows the wrong-code dialog, while
						// -32001 would show the service error dialog.
						if(errorResponse.getCode() == PERMISSION_DENIED) {
							showWrongCodeErrorDialog();
						} else {
							showServiceErrorDialog(result.getA().getB());
						}
						confirmButton.setEnabled(true);
					}
				} else {
					showJsonErrorDialog(result.getB());
					confirmButton.setEnabled(true);
				}
				
			}
	};
	
	private TextChangeWatcher codeTextChangeWatcher = new TextChangeWatcher();
	
	private BeamMessageListener messageListener = new BeamMessageListener() {
		
		@Override
		public void onEventReceived(final Event<MTTPhoneMessage> event) {
			// Only messages whose URI login equals "Beam." are used; the code is shown at once if
			// visible, otherwise kept in storedSMSCode.
			if(MTTUri.getLogin(event.getData().getUri()).equals("Beam.")) {
				final String code = getCodeFromSMS(event.getData().getMessage());
				if(visible) {
					setSMSCodeOnUIThread(code);
				} else {
					storedSMSCode = code;
				}
			}
		}
	};
	
	/**
	 * Removes every character that is not an ASCII digit, so "Code: 12-34" gives "1234", and a
	 * message with no digits gives an empty string.
	 */
	public String getCodeFromSMS(String sms) {
		return sms.replaceAll("[^0-9]", "");
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		visible = isVisibleToUser;
		// A stored code is applied only when becoming visible, while a pending preloader dismissal
		// runs on any hint call, including one that hides the fragment.
		if(isVisibleToUser && (storedSMSCode != null)) {
			setSMSCodeOnUIThread(storedSMSCode);
			storedSMSCode = null;
		}
		if(preloaderNeedsToBeDismissed) {
			preloader.dismiss();
			preloaderNeedsToBeDismissed = false;
		}
	}
	
	/**
	 * Posts the text change to the activity's UI thread, whichever thread the message listener
	 * runs on.
	 */
	private void setSMSCodeOnUIThread(final String code) {
		Activity activity = getActivity();
        activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				codeText.setText(code);
			}
		});
	}

	private EventNode eventNode;
	
	/**
	 * Wiring happens here, before any view exists: the dispatchers and the message listener are
	 * registered on the node returned by getEventNode.
	 */
	public ConfirmationFragment() {
		super();
		eventNode = new SimpleEventNode();
		eventNode.addEventDispatcher(showOverlayFragmentDispatcher);
		eventNode.addEventDispatcher(loginAttemptDispatcher);
		eventNode.addEventDispatcher(showBeamFragmentDispatcher);
		eventNode.addEventListener(messageListener);
		codeTextChangeWatcher.addEventListener(inputListener);
	}
	
	
	/**
	 * True when the code field has at least one non-whitespace character.
	 */
	private boolean interfaceSet() {
		return codeText.getText().toString().trim().length() > 0;
	}

	private void showJsonErrorDialog(List<JSONParserError> errors) {
		final Context context = getActivity();
		if(context != null) {
			BeamDialogData data = BeamDialogData.getJsonErrorData(errors, context);
			BeamDialogUtil.showDialog(fragmentManager, errorDialogTag, data);
		}
	}
	
	private void showCongratsDialog() {
		final Context context = getActivity();
		if(context != null) {
			// Records DEF as the number-A type before showing the dialog and reporting the success
			// to analytics.
			BeamPreferenceManager.setNumberA(context, NumberType.DEF);
			final BeamDialogData data = BeamDialogData.getCongratsData(context, congratsDialogListener);
			BeamDialogUtil.showDialog(fragmentManager, congratsDialogTag, data);
			BeamAnalytics.reportRegistrationSuccess(context);
		}
	}
	
	private void showServiceErrorDialog(final BeamJSONErrorResponse error) {
		final Context context = getActivity();
		if(context != null) {
			BeamDialogData data = BeamDialogData.getServiceErrorData(error, context);
			BeamDialogUtil.showDialog(fragmentManager, errorDialogTag, data);
		}
	}
	
	private void showWrongCodeErrorDialog() {
		final Context context = getActivity();
		if(context != null) {
			BeamDialogData data = BeamDialogData.getWrongConfirmationCodeData(context);
			BeamDialogUtil.showDialog(fragmentManager, errorDialogTag, data);
		}
	}
	
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		
		// Inflated without a parent, so the layout is not attached to the container here.
		View view = inflater.inflate(R.layout.beam_confirmation, null);
		
		codeText = (TextView) view.findViewById(R.id.code_field);
		// Attaching the watcher here lets the button state follow each edit through inputListener.
		codeText.addTextChangedListener(codeTextChangeWatcher);
		
		confirmButton = (Button) view.findViewById(R.id.confirm_button);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				
				final Context context = getActivity();
				if(context != null) {
					final String code = codeText.getText().toString();
					final RegistrationFragmentData savedData = RegistrationFragmentData.getFromPreferences(context);
					final String jsonUrl = BeamJSON.BEAM_JSON_URL;
					final int productId = BeamJSON.getProductId(context);
					
					// Disabled to block repeat submissions; only the failure branches of the
					// callbacks enable it again, so after a success it stays disabled.
					confirmButton.setEnabled(false);
					
					// Chooses between running the registration request first or going straight to
					// the account-data request.
					boolean registrationRequired = GetSIPbyDEFData.isRegistrationRequired(context);				

					preloader.show(getFragmentManager(), preloaderTag);
					
					if(registrationRequired) {
						final String beamVersion = BeamRegistrationData.getBeamVersion(context);
						final BeamRegistrationData registrationData = new BeamRegistrationData(savedData, code, jsonUrl, productId, beamVersion);
						final BeamRegistrationRequestTask registrationRequestTask = new BeamRegistrationRequestTask(registrationCallback, registrationData);
						registrationRequestTask.execute();
					} else {
						executeAccountDataRequestTask(code);
					}
				}
			}
		});
		// Assigned before any click can reach the dialog helpers that read it.
		fragmentManager = getFragmentManager();
				
		return view;
		
	}


	@Override
	public EventNode getEventNode() {
		// Lets the host connect to the dispatchers and message listener registered in the
		// constructor.
		return eventNode;
	}

}
