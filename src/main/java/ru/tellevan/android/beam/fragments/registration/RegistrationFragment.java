/*
 * Runs the phone registration screen, where the user picks a country, a currency and a phone
 * number and accepts the offer. Continue is enabled only while inputOk passes. The view is
 * re-checked through textChangeWatcher on text edits and directly on checkbox taps. Continue saves
 * the values to preferences, shows the preloader, disables the button and starts a GetSIPbyDEF
 * task. Its callback either ends the wait or chains a send-check-code task, whose success asks the
 * event node to show the confirmation fragment. Country choices arrive as events on the same node
 * from the countries fragment that the country button and dial-code field ask to open.
 */
package ru.tellevan.android.beam.fragments.registration;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.tellevan.android.beam.Either;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.SimpleAsyncTaskCallback;
import ru.tellevan.android.beam.TelephoneNumber;
import ru.tellevan.android.beam.analytics.BeamAnalytics;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventListener;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.json.BeamJSON;
import ru.tellevan.android.beam.json.BeamJSONErrorResponse;
import ru.tellevan.android.beam.json.JSONParserError;
import ru.tellevan.android.beam.json.getSIPbyDEF.GetSIPbyDEFData;
import ru.tellevan.android.beam.json.getSIPbyDEF.GetSIPbyDEFResponse;
import ru.tellevan.android.beam.json.getSIPbyDEF.GetSIPbyDEFTask;
import ru.tellevan.android.beam.json.sendCheckCode.BeamSendCheckCodeData;
import ru.tellevan.android.beam.json.sendCheckCode.BeamSendCheckCodeRequestTask;
import ru.tellevan.android.beam.json.sendCheckCode.BeamSendCheckCodeResponse;
import ru.tellevan.android.beam.system.BeamDialogUtil;
import ru.tellevan.android.beam.ui.BeamCountryCode;
import ru.tellevan.android.beam.ui.BeamDialogClickListener;
import ru.tellevan.android.beam.ui.BeamDialogData;
import ru.tellevan.android.beam.ui.BeamDialogList;
import ru.tellevan.android.beam.ui.BeamFragmentReplacer;
import ru.tellevan.android.beam.ui.BeamPreloader;
import ru.tellevan.android.beam.ui.TextChangeWatcher;
import ru.tellevan.android.beam.ui.events.RegistrationSelectionData;
import ru.tellevan.android.beam.ui.events.RegistrationSelectionEventListener;
import ru.tellevan.android.beam.ui.events.ShowBeamFragmentEventDispatcher;

public class RegistrationFragment extends Fragment implements EventNodeContainer {
	
	/**
	 * Dial-code field; its text is the prefix of the phone number built by getPhoneNoPlus and
	 * checked by inputOk.
	 */
	private TextView countryCode;
	private EditText restPhone;
	
	private TextView countryText;
	private TextView currencyText;	
	
	private ImageView offerCheckbox;
	private Button continueButton;
	
	/**
	 * Created anew in each onCreateView from the activity's resources, and used both ways between
	 * country ANSI code, country name, dial code and currency; onResume reads it too, so it relies
	 * on the view having been made first.
	 */
	private BeamCountryCode beamCountryCode;
	
	private BeamSendCheckCodeRequestTask checkCodeTask;
	
	/**
	 * Checked against the combined dial code plus local number, so the country code counts toward
	 * the seven.
	 */
	private static final int MINIMUM_PHONE_LENGTH = 7;
	/**
	 * Both error codes from GetSIPbyDEF lead to sending a check code; only -32004 is stored as
	 * "registration required".
	 */
	private static final int REGISTRATION_REQUIRED_CODE = -32004;
    private static final int CHECK_REQUIRED_CODE = -32005;
	
	/**
	 * The "choose" placeholder text; a country or currency field still showing it counts as not
	 * selected. It is null until onCreateView sets it, which happens before setCountryByANSI fires
	 * the text watcher.
	 */
	private String defaultValue;
	
	/**
	 * Last country picked in the countries fragment, kept across view recreation until replaced by
	 * a newer pick.
	 */
	private RegistrationSelectionData countrySelectionData;
	
	private EventNode eventNode;
	
	/**
	 * Registered on the event node in the constructor; it sends fragment ids (countries,
	 * confirmation) for whatever listens on the node to switch screens.
	 */
	private ShowBeamFragmentEventDispatcher showBeamFragmentDispatcher = new ShowBeamFragmentEventDispatcher();
	
	private RegistrationSelectionEventListener countrySelectionListener = new RegistrationSelectionEventListener() {

		@Override
		public void onEventReceived(Event<RegistrationSelectionData> event) {
			// Only country selections are kept. They are applied when the view is next made, not here.
			if (event.getData().isCountrySelection()) {
				countrySelectionData = event.getData();
			}
		}
	};
	
	/**
	 * Ends the wait begun by the continue click when GetSIPbyDEF chained into a check-code
	 * request. The outer Either is the parsed response or parser errors; the response is itself an
	 * Either of success or a server error.
	 */
	private SimpleAsyncTaskCallback<Either<BeamSendCheckCodeResponse, List<JSONParserError>>> sendCheckCodeCallback =
			new SimpleAsyncTaskCallback<Either<BeamSendCheckCodeResponse, List<JSONParserError>>>() {

				@Override
				public void onTaskResult(Either<BeamSendCheckCodeResponse, List<JSONParserError>> result) {
					// Button and preloader are reset before the result is examined, so the screen
					// is usable again whichever branch runs.
					continueButton.setEnabled(true);
					preloader.dismiss();
					
					Context context = getActivity();
					if (result.isA()) {						
						if (result.getA().isA()) {
							// Sending sms was successful
							showBeamFragmentDispatcher.dispatchEvent(new Event<Integer>(BeamFragmentReplacer.CONFIRMATION_FRAGMENT_ID));
							
							if (context != null) {
								BeamAnalytics.reportSMSRequest(context);
							}
							
						} else if (context != null) {
							// Check sending failed
							BeamDialogData data = BeamDialogData.getServiceErrorData(result.getA().getB().getMessage(), context);
							BeamDialogUtil.showDialog(getFragmentManager(), errorDialogTag, data);
						}
					} else if (context != null) {
						// Json Parser error occured
						showErrorDialog(result.getB(), context);
					}
				}
		
	};
	
	/**
	 * A response whose B side is set carries a server error code; an A side is success and only
	 * ends the wait, with no navigation.
	 */
	private SimpleAsyncTaskCallback<Either<GetSIPbyDEFResponse, List<JSONParserError>>> getSIPbyDEFCallback =
			new SimpleAsyncTaskCallback<Either<GetSIPbyDEFResponse,List<JSONParserError>>>() {
				
				@Override
				public void onTaskResult(Either<GetSIPbyDEFResponse, List<JSONParserError>> result) {
					if (result.isA()) {
						GetSIPbyDEFResponse response = result.getA();
						
						if (response.isB()) {
							BeamJSONErrorResponse error = response.getB();
							int code = error.getCode();
							
							Context context = getActivity();
							
							if (context != null) {
								// Written on every server error, so any code other than -32004
								// clears a flag set by an earlier attempt.
								GetSIPbyDEFData.setRegistrationRequired(code == REGISTRATION_REQUIRED_CODE, context);
								
								if (code == CHECK_REQUIRED_CODE || code == REGISTRATION_REQUIRED_CODE) {
									// The preloader stays up and the button stays disabled here;
									// sendCheckCodeCallback dismisses and re-enables them when the
									// second request finishes.
									executeCheckCodeRequest();
								} else {
									// Show service error dialog
									BeamDialogData data = BeamDialogData.getServiceErrorData(error.getMessage(), context);
									BeamDialogUtil.showDialog(getFragmentManager(), errorDialogTag, data);
									preloader.dismiss();
									continueButton.setEnabled(true);
								}
							}
							
						} else {
							preloader.dismiss();
							continueButton.setEnabled(true);
						}
					} else {
						Context context = getActivity();
						
						if (context != null) {
							// Json Parser Error
							showErrorDialog(result.getB(), context);
						}
						
						preloader.dismiss();
						continueButton.setEnabled(true);
					}					
				}
			};
	
	/**
	 * Its title, items and click listener are set in onResume.
	 */
	private BeamDialogList currencySelector = new BeamDialogList(3);
	private final String errorDialogTag = "error";
	private final String currencySelectorTag = "currency";
	private final String preloaderTag = "preloader";
	/**
	 * Shown in the continue click and dismissed by the two task callbacks.
	 */
	private BeamPreloader preloader = new BeamPreloader();
	
	// Called whenever the input fields or the offer checkbox change
	private EventListener<Object> interfaceChangeListener = new EventListener<Object>() {
		
		@Override
		public void onEventReceived(Event<Object> event) {
			// Re-runs the full validation on every change and pushes the result to
			// buttonEnabledListener, so the button state always follows the current fields.
			buttonEnabledListener.onEventReceived(new Event<Boolean>(inputOk(defaultValue)));
		}
		
	};
	
	private EventListener<Boolean> buttonEnabledListener = new EventListener<Boolean>() {
		
		@Override
		public void onEventReceived(Event<Boolean> event) {
			continueButton.setEnabled(event.getData());
		}
		
	};
	
	private void showErrorDialog(List<JSONParserError> errors, Context context) {
		BeamDialogData data = BeamDialogData.getJsonErrorData(errors, context);
		BeamDialogUtil.showDialog(getFragmentManager(), errorDialogTag, data);
	}
	
	/**
	 * Subscribed to interfaceChangeListener in the constructor and attached to the phone, country
	 * and currency fields in onCreateView.
	 */
	private TextChangeWatcher textChangeWatcher = new TextChangeWatcher();
	
	private BeamDialogClickListener currencyListener = new BeamDialogClickListener() {
		
		@Override
		public void onEventReceived(Event<Integer> event) {
			int id = event.getData();
			// -1 is treated as no choice and leaves the current currency in place; otherwise id
			// indexes the same translations array given to the dialog in onResume.
			if (id != -1) {
				String currency = beamCountryCode.getCurrencyTypesTranslations()[id];
				// Setting the text fires textChangeWatcher, so validation re-runs after a currency
				// pick.
				currencyText.setText(currency);
				currencyText.invalidate();
			}
		}
	};
	
	
	
	/**
	 * Wiring happens here, not in onCreateView, so the event node and watcher subscriptions exist
	 * once per instance however many times the view is rebuilt.
	 */
	public RegistrationFragment() {
		eventNode = new SimpleEventNode();
		eventNode.addEventDispatcher(showBeamFragmentDispatcher);
		eventNode.addEventListener(countrySelectionListener);		
		
		// Assign changing interface event
		textChangeWatcher.addEventListener(interfaceChangeListener);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		// Inflated with no parent, so the layout gets no layout params from container.
		View registrationView = inflater.inflate(R.layout.beam_registration, null);
		
		// Country button
		Button countries = (Button)registrationView.findViewById(R.id.country_button);
		countries.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showBeamFragmentDispatcher.dispatchEvent(new Event<Integer>(BeamFragmentReplacer.COUNTRIES_FRAGMENT_ID));
			}
		});
		
		// Currency button
		Button currencyButton = (Button)registrationView.findViewById(R.id.currency_button);
		currencyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currencySelector.show(getFragmentManager(), currencySelectorTag);
			}
		});
		
		// Линейные поля под номер телефона с изменяемыми странами
		countryCode = (TextView)registrationView.findViewById(R.id.country_code_field);
		restPhone = (EditText)registrationView.findViewById(R.id.phone_field);
		
		countryText = (TextView)registrationView.findViewById(R.id.country_text);
		currencyText = (TextView)registrationView.findViewById(R.id.currency_text);
		
		offerCheckbox = (ImageView)registrationView.findViewById(R.id.offer_checkbox);
		continueButton = (Button)registrationView.findViewById(R.id.continue_button);
		
		// Отслеживание изменения полей телефона, страны и валюты
		restPhone.addTextChangedListener(textChangeWatcher);
		countryText.addTextChangedListener(textChangeWatcher);
		currencyText.addTextChangedListener(textChangeWatcher);
		
		// Country code
		countryCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showBeamFragmentDispatcher.dispatchEvent(new Event<Integer>(BeamFragmentReplacer.COUNTRIES_FRAGMENT_ID));
			}
		});
		
		// Rebuilt on each view creation.
		beamCountryCode = new BeamCountryCode(getActivity().getResources());
		
		defaultValue = getActivity().getResources().getString(R.string.beam_registration_choose);
		
		// The device locale's country is the first guess; setCountryByANSI falls back to "???" and
		// the placeholder when it has no match.
		String countryAnsi = getActivity().getResources().getConfiguration().locale.getCountry();
		setCountryByANSI(countryAnsi);
		// A selected country replaces it each time the view is made, not on every resume, so a
		// currency picked afterwards stays.
		if (countrySelectionData != null) {
			// Process country selection event
			setCountryByName(countrySelectionData.getValue());
		}
		
		TextView offer = (TextView) registrationView.findViewById(R.id.offer);		
	    // Makes links inside the offer text respond to taps.
	    offer.setMovementMethod(LinkMovementMethod.getInstance());
		
	    // Set ImageView handlers
		offerCheckbox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checkbox state lives only in the ImageView's selected flag, which inputOk
				// reads. The text watcher does not see it, so validation is triggered by hand.
				boolean selected = offerCheckbox.isSelected();
				offerCheckbox.setSelected(!selected);
				
				interfaceChangeListener.onEventReceived(new Event<Object>(null));
			}
		});
		
		// Set Continue button handlers
		continueButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Values are read from the fields at click time and saved to preferences before
				// the request, so they stay saved even if the request fails.
				String phoneNoPlus = getPhoneNoPlus();
				String countryANSI = getSelectedCountryCode();
				String currency = getSelectedCurrencyCode();
				
				// Save registration data
				RegistrationFragmentData fragmentData = new RegistrationFragmentData(countryANSI, currency, phoneNoPlus);
				fragmentData.saveToPreferences(getActivity());
				
				// Initially perform getSIPbyDEF request
				preloader.show(getFragmentManager(), preloaderTag);
				continueButton.setEnabled(false);
				
				GetSIPbyDEFData sipRequestData = GetSIPbyDEFData.makeData(phoneNoPlus, getActivity());
				GetSIPbyDEFTask sipRequestTask = new GetSIPbyDEFTask(getSIPbyDEFCallback, sipRequestData);
				sipRequestTask.execute();
				
			}
		});
		
		return registrationView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Init currency selector fragment
		String currency = getActivity().getString(R.string.beam_registration_currency);
		String[] currencies = beamCountryCode.getCurrencyTypesTranslations();		
		
		BeamDialogData currencySelectorData = new BeamDialogData(currency, "", currencies, currencyListener, true);
		currencySelector.setData(currencySelectorData);
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}	
	
	private String getSelectedCountryCode() {
		// Reverse lookup from the displayed translated name, so a field still showing the
		// placeholder yields whatever beamCountryCode returns for it.
		String countryString = countryText.getText().toString();
		String countryCode = beamCountryCode.getCountryCodeForTranslation(countryString);
		
		return countryCode;
	}
	
	private String getSelectedCurrencyCode() {
		String currencyString = currencyText.getText().toString();		
		String currencyCode = beamCountryCode.getCurrencyCodeForTranslation(currencyString);
		
		return currencyCode;
	}
	
	private String getPhoneNoPlus() {
		String code = countryCode.getText().toString();
		// Dial code and local number are joined before normalizing. For example, dial code "7" and
		// local part "9001234" are combined as "79001234".
		return TelephoneNumber.uniformNoPlus(code + restPhone.getText().toString());
	}
	
	/**
	 * Rebuilds the phone number from the fields at call time rather than reusing the value sent
	 * with GetSIPbyDEF.
	 */
	private void executeCheckCodeRequest() {
		// Calculate phoneNoPlus
		String phoneNoPlus = getPhoneNoPlus();
		// Calculate url		
		String jsonUrl = BeamJSON.BEAM_JSON_URL;
		// Calculate product id
		int productId = BeamJSON.getProductId(getActivity());
		
		BeamSendCheckCodeData data = new BeamSendCheckCodeData(phoneNoPlus, jsonUrl, productId);
		
		checkCodeTask = new BeamSendCheckCodeRequestTask(sendCheckCodeCallback, data);
		checkCodeTask.execute();
	}	
	
	private void setCountryByANSI(String ansi) {
		// A missing dial code shows "???" and a missing name shows the placeholder; the
		// placeholder keeps inputOk false.
		String countryCodeText = beamCountryCode.getCodeForAnsi(ansi, "???");
		countryCode.setText(countryCodeText);
		
		String countryNameText = beamCountryCode.getNameForAnsi(ansi, defaultValue);
		countryText.setText(countryNameText);
		
		String currency = beamCountryCode.getCurrencyForAnsi(ansi);
		currencyText.setText(currency);
	}
	
	private void setCountryByName(String name) {
		// The name is re-derived from the resolved dial code, so the displayed country becomes the
		// one the code maps to.
		String code = beamCountryCode.getCodeForName(name);
		countryCode.setText(code);
		
		String countryNameText = beamCountryCode.getNameForCode(code, defaultValue);
		countryText.setText(countryNameText);
		
		String currency = beamCountryCode.getCurrencyForCode(code);
		currencyText.setText(currency);
	}

	@Override
	public EventNode getEventNode() {
		return eventNode;
	}
	
	/**
	 * All five checks must hold. Both the dial code and the local number are trimmed before
	 * joining. For example, with country and currency chosen and the offer ticked, a combined
	 * number of 6 characters fails phoneOk and keeps continue disabled.
	 */
	public boolean inputOk(String defaultValue) {
		String code = countryCode.getText().toString().trim();
    	String phone = TelephoneNumber.uniformNoPlus(code + restPhone.getText().toString().trim());
    	
    	// Проверка на корректность введённых значений
    	boolean countryOk = !countryText.getText().toString().trim().equals(defaultValue);
    	boolean countryCodeOk = code.length() > 0;
    	boolean phoneOk = phone.length() >= MINIMUM_PHONE_LENGTH;
    	boolean currencyOk = !currencyText.getText().toString().trim().equals(defaultValue);
    	
    	boolean checkboxOk = offerCheckbox.isSelected();
    	
    	return countryOk && countryCodeOk && phoneOk && currencyOk && checkboxOk;
	}

}
