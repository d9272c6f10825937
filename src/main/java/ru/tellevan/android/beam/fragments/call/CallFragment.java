/*
 * Drives the in-call screen: it binds the call views, fills them from events that reach it through
 * its EventNode, and keeps tariff, balance, call duration, codec and quality text current. The
 * constructor wires six listeners and four dispatchers onto that node, and button and numpad taps
 * go back out as call-button events. A phone start event records the normalized number, shows a
 * placeholder and requests a tariff. A tariff is displayed only when its phone matches that
 * number. A Connected state switches to the in-call layout and starts a one-second timer; an end
 * state stops it and requests a fresh balance.
 */
package ru.tellevan.android.beam.fragments.call;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ru.tellevan.android.beam.BeamPreferenceManager;
import ru.tellevan.android.beam.DelayedExecution;
import ru.tellevan.android.beam.Filter;
import ru.tellevan.android.beam.Operation;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.TelephoneNumber;
import ru.tellevan.android.beam.call.BeamCallManager;
import ru.tellevan.android.beam.call.ContactsDataLoader;
import ru.tellevan.android.beam.contacts.BeamNumberManager;
import ru.tellevan.android.beam.core.MTTPhoneCall;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventListener;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.json.balance.JSONBalanceResponse;
import ru.tellevan.android.beam.json.getAccountBalance.BalanceRequestUtils;
import ru.tellevan.android.beam.json.getRateTariff.BeamTariff;
import ru.tellevan.android.beam.ui.BeamAnimation;
import ru.tellevan.android.beam.ui.BeamFragmentReplacer;
import ru.tellevan.android.beam.ui.PrefixTextView;
import ru.tellevan.android.beam.ui.events.BalanceData;
import ru.tellevan.android.beam.ui.events.BalanceDataListener;
import ru.tellevan.android.beam.ui.events.BalanceRequestDispatcher;
import ru.tellevan.android.beam.ui.events.CallButtonEventData;
import ru.tellevan.android.beam.ui.events.CallButtonEventDispatcher;
import ru.tellevan.android.beam.ui.events.CallRequestData;
import ru.tellevan.android.beam.ui.events.CallRequestListener;
import ru.tellevan.android.beam.ui.events.CallStateListener;
import ru.tellevan.android.beam.ui.events.PhoneEventData;
import ru.tellevan.android.beam.ui.events.PhoneEventListener;
import ru.tellevan.android.beam.ui.events.ShowBeamFragmentEventDispatcher;
import ru.tellevan.android.beam.ui.events.ShowOverlayFragmentEventDispatcher;
import ru.tellevan.android.beam.ui.events.TariffListener;
import ru.tellevan.android.beam.ui.events.TariffRequestDispatcher;
import ru.tellevan.android.beam.ui.numpad.NumpadEvent;
import ru.tellevan.android.beam.ui.numpad.NumpadEventListener;
import ru.tellevan.android.beam.ui.numpad.NumpadLayout;

/**
 * Listeners run before or after the view exists, so most UI updates go through helpers that check
 * for a null activity or null views.
 */
public class CallFragment extends Fragment implements EventNodeContainer {
	
	private ImageView callerAvatar;
	private TextView callerDisplayName;
	private TextView callerNumber;
	private TextView callType;
	private PrefixTextView callTariff;
	private PrefixTextView callBalance;
	private TextView callTime;
	private TextView codecText;
	private TextView qualityText;
	private ImageButton callEndButton;
	private ImageButton callAcceptButton;
	private ImageView callContactsButton;
	private ImageButton callSpeakerButton;
	private ImageButton callMicButton;
	private ImageView callDTMFButton;
	private View dtmfNumpad;
	private TextView dtmfText;
	private ImageView callOnlineStatus;
	private View logoBalance;
	private View timeTariff;
	
	private BalanceRequestDispatcher balanceRequestDispatcher = new BalanceRequestDispatcher();
	/**
	 * Cached so a later setup, after onCreateView has bound the views, can still show the last
	 * balance.
	 */
	private BalanceData lastBalanceData;
	
	private BalanceDataListener balanceDataListener = new BalanceDataListener() {
		
		@Override
		public void onEventReceived(Event<BalanceData> event) {
			BalanceData data = event.getData();
			lastBalanceData = data;
			// Before the view is bound callBalance is null and the data is only cached. getA() is
			// shown only when isA() is true.
			if (callBalance != null && data.isA()) {
				setBalanceValue(data.getA());
			}
		}
	};
	
	private ShowBeamFragmentEventDispatcher beamFragmentDispatcher =
		new ShowBeamFragmentEventDispatcher();
	private ShowOverlayFragmentEventDispatcher overlayFragmentDispatcher =
		new ShowOverlayFragmentEventDispatcher();
	
	/**
	 * Fills the caller header, then picks the in-call layout or the pre-call layout from inCall.
	 */
	private Operation<Void, Event<CallRequestData>> setupUIOperation =
		new Operation<Void, Event<CallRequestData>>() {
		
		@Override
		public Void calculate(Event<CallRequestData> event) {
			final Activity activity = getActivity();
			CallRequestData data = event.getData();
			String number = data.getShowNumber();
			String displayName = getDisplayName(number, activity);
			
			callerNumber.setText(number);
			callerDisplayName.setText(displayName);
			callType.setText(isBeamCall ? BEAM_CALL_TYPE : MOBILE_CALL_TYPE);
			
			// setBackground exists only from API 16, so older devices use the deprecated setter.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				callerAvatar.setBackgroundDrawable(getUserpicMasked(number));
			} else {
				callerAvatar.setBackground(getUserpicMasked(number));
			}
			// The status icon is hidden for non-Beam calls, so the level set for that case has no
			// visible effect.
			callOnlineStatus.setVisibility(isBeamCall ? View.VISIBLE : View.GONE);
			callOnlineStatus.setImageLevel(isBeamCall ? 3 : 2);
			if (lastBalanceData != null && lastBalanceData.isA()) {
				setBalanceValue(lastBalanceData.getA());
			}
			
			// Preferences are read once per setup and then reused by every timer tick. Without an
			// activity both flags stay off and the prefix is empty.
			codecDisplayEnabled = activity == null ? false : BeamPreferenceManager.codecDisplayEnabled(activity);
			qualityDisplayEnabled = activity == null ? false : BeamPreferenceManager.qualityDisplayEnabled(activity);
			qualityPrefix = activity == null ? "" : activity.getString(R.string.call_quality);
			
			// The setup can run after Connected, for example when the view is recreated mid-call.
			// It then shows the current callDuration at once instead of waiting for the next tick.
			if (inCall) {
				setLogoBalanceVisible();
				updateCallDurationAndInfo(callDuration, codecDisplayEnabled, qualityDisplayEnabled);
				callAcceptButton.setVisibility(View.GONE);
			} else {
				setPreCallTextVisible(data.isIncoming());
				// An incoming call shows the accept button and hides the tariff. An outgoing call
				// shows the tariff and reapplies the cached one, which appears only if its phone
				// matches actualCallNumber.
				if (data.isIncoming()) {
					callAcceptButton.setVisibility(View.VISIBLE);
					callTariff.setVisibility(View.GONE);
				} else {
					callAcceptButton.setVisibility(View.GONE);
					callTariff.setVisibility(View.VISIBLE);
					setTariffIfAppropriate(lastReceivedTariff);
				}
			}
			setLoudspeakerAndMuteMicStatus(getActivity());
			
			// The DTMF pad is closed on each setup so every call starts with it hidden and its
			// button unselected.
			boolean dtmfNumpadIsVisible = dtmfNumpad.getVisibility() == View.VISIBLE;
			if (dtmfNumpadIsVisible) {
				callDTMFButton.setSelected(false);
				dtmfNumpad.setVisibility(View.GONE);
			}
			
			return null;
		}
	};
	
	private Filter<CallFragment> canSetupUI = new Filter<CallFragment>() {
		
		@Override
		public boolean isOk(CallFragment fragment) {
			// These are the views the setup operation reads first. All are null until onCreateView
			// binds them; once bound they stay while the fragment is detached between calls, and
			// onCreateView runs the setup again when it is shown.
			return fragment.getActivity() != null &&
				callBalance != null &&
				callerDisplayName != null &&
				callerNumber != null &&
				callType != null &&
				callTime != null &&
				callTariff != null;
		}
	};
	
	private CallButtonEventDispatcher callEventDispatcher = new CallButtonEventDispatcher();
	
	/**
	 * Goes through setupUI rather than calling the operation directly, so the operation is gated
	 * by canSetupUI.
	 */
	private CallRequestListener callStartListener = new CallRequestListener() {
		
		@Override
		public void onEventReceived(Event<CallRequestData> event) {
			setupUI.onDataReceived(event);
		}
	};
	
	/**
	 * States other than Connected and those BeamCallManager treats as ending are only recorded in
	 * currentState.
	 */
	private CallStateListener callStateListener = new CallStateListener() {
		
		@Override
		public void onEventReceived(Event<MTTPhoneCall.State> event) {
			currentState = event.getData();
			if (currentState == MTTPhoneCall.State.Connected) {
				inCall = true;
				setLogoBalanceVisible();
				setLoudspeakerAndMuteMicStatus(getActivity());
				// Each connection restarts the count from zero.
				startCallDurationUpdates();
			} else if (BeamCallManager.isEndBeamCallState(currentState)) {
				inCall = false;
				// Speakerphone is a device-wide setting, so it is switched off when the call ends.
				setLoudspeakerOn(false);
				cancelCallDurationUpdates();
				
				// The balance request needs an activity as its context; when the fragment is
				// detached the request is skipped.
				Activity activity = getActivity();
				if (activity != null) {
					balanceRequestDispatcher.dispatchEvent(
						BalanceRequestUtils.getBalanceRequestEvent(activity));
				}
			}
		}
	};
	
	private PhoneEventListener phoneEventListener = new PhoneEventListener() {
		
		@Override
		public void onEventReceived(Event<PhoneEventData> event) {
			PhoneEventData data = event.getData();
			// Only call-start events matter. The tariff field shows "..." until a matching tariff
			// arrives.
			if (data.isCallStartType()) {
				// Normalized the same way as in callRequestListener, so setTariffIfAppropriate can
				// compare it with the tariff's phone.
				actualCallNumber = TelephoneNumber.uniformNoPlus(data.getPhone());
				setTariffValue(IN_PROGRESS);
				requestTariff(actualCallNumber);
				// 900719 is the event type of a Beam call
				isBeamCall = data.getType() == 900719;
				setCallTypeValue(isBeamCall);
			}
		}
	};
	
	private CallRequestListener callRequestListener = new CallRequestListener() {
		
		@Override
		public void onEventReceived(Event<CallRequestData> event) {
			CallRequestData data = event.getData();
			// A new call request replaces the number that tariffs are matched against.
			actualCallNumber = TelephoneNumber.uniformNoPlus(data.getCallNumber());
		}
	};
	
	private TariffListener tariffListener = new TariffListener() {
		
		@Override
		public void onEventReceived(Event<BeamTariff> event) {
			// Cached even when it is for another number, so a later setup can show it if the
			// numbers match.
			lastReceivedTariff = event.getData();
			setTariffIfAppropriate(lastReceivedTariff);
		}
	};
	
	private EventNode eventNode = new SimpleEventNode();
	private BeamTariff lastReceivedTariff;
	private String actualCallNumber;
	private TariffRequestDispatcher tariffRequestDispatcher = new TariffRequestDispatcher();
	private MTTPhoneCall.State currentState;
	private BeamAnimation dotAnimation = new BeamAnimation();
	/**
	 * The frame index lives in this field-held runnable, so it carries over between calls. It
	 * starts at 0 and the first run advances to 1, so ".. ." shows first. After index 3 it wraps
	 * back to 0.
	 */
	private Runnable dotAnimationRunnable = new Runnable() {
		
		private String[] animation = new String[] { "... ", ".. .", ". ..", " ..." };
		private int frame = 0;
		
		@Override
		public void run() {
			if (frame < animation.length - 1) {
				++frame;
			} else {
				frame = 0;
			}
			preCallText.setPrefixText(animation[frame]);
		}
	};
	/**
	 * Interval handed to dotAnimation.runAnimation.
	 */
	private long dotAnimationPeriod = 400;
	private PrefixTextView preCallText;
	private String incomingCall;
	private String outgoingCall;
	
	private static final String BEAM_CALL_TYPE = "Beam.";
	private static final String MOBILE_CALL_TYPE = "";
	private static final String IN_PROGRESS = "...";
	
	/**
	 * Pairs the setup operation with the canSetupUI filter. onCreateView signals it through
	 * executionPossible once all views are bound.
	 */
	private DelayedExecution<Event<CallRequestData>, CallFragment> setupUI =
		new DelayedExecution<Event<CallRequestData>, CallFragment>(
			setupUIOperation, canSetupUI, this);

	private boolean isBeamCall;
	/**
	 * Reset to 0 when the call connects. The timer task increments it after each display, and
	 * setup reads it when redrawing mid-call.
	 */
	private int callDuration;
	/**
	 * Created lazily and kept across calls. Only onDestroy cancels it and sets it to null.
	 */
	private Timer callDurationTimer;
	private TimerTask callDurationUpdateTask;
	private boolean codecDisplayEnabled;
	private boolean qualityDisplayEnabled;
	private String qualityPrefix;
	private boolean inCall;
	
	/**
	 * Wiring happens at construction, before any view exists, so the listeners must tolerate
	 * unbound views.
	 */
	public CallFragment() {
		List<EventListener<?>> listeners = new ArrayList<EventListener<?>>();
		listeners.add(callStartListener);
		listeners.add(callStateListener);
		listeners.add(tariffListener);
		listeners.add(balanceDataListener);
		listeners.add(phoneEventListener);
		listeners.add(callRequestListener);
		
		eventNode.addEventListeners(listeners);
		eventNode.addEventDispatcher(callEventDispatcher);
		eventNode.addEventDispatcher(beamFragmentDispatcher);
		eventNode.addEventDispatcher(overlayFragmentDispatcher);
		eventNode.addEventDispatcher(tariffRequestDispatcher);
	}
	
	private void setLoudspeakerAndMuteMicStatus(final Activity activity) {
		// The speaker button is synced from the actual speakerphone state, the mic button from the
		// call manager's mute state. Before the view exists there is nothing to update.
		if (activity == null || callSpeakerButton == null) {
			return;
		}
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AudioManager audioManager = (AudioManager) activity
						.getSystemService(Context.AUDIO_SERVICE);
				
				boolean loudSpeakerOn = audioManager.isSpeakerphoneOn();
				callSpeakerButton.setSelected(loudSpeakerOn);
				callMicButton.setSelected(BeamCallManager.isMicMuted());
			}
		});
	}
	
	/**
	 * Null or empty text hides the view instead of showing a blank line. When called from a
	 * runnable already on the UI thread, Activity.runOnUiThread runs it immediately.
	 */
	private void setTextOnUIThread(final Activity activity, final TextView tv, final String text) {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				boolean empty = text == null || text.length() == 0;
				tv.setVisibility(empty ? View.GONE : View.VISIBLE);
				if (!empty) {
					tv.setText(text);
				}
			}
		});
	}

	private void setTariffIfAppropriate(BeamTariff tariff) {
		// A null tariff or one for another number leaves the current text, such as "...",
		// unchanged. Example: price 1.5 with currency USD becomes "1.5 USD".
		if (tariff != null && tariff.getPhone().equals(actualCallNumber)) {
			String dataCurrency = lastReceivedTariff.getCurrency();
			String text = lastReceivedTariff.getPrice() + " " + dataCurrency;
			setTariffValue(text);
		}
	}
	
	private void requestTariff(String phoneB) {
		String phoneNoPlus = TelephoneNumber.uniformNoPlus(phoneB);
		// A number that normalizes to empty sends no request, so the placeholder stays.
		if (phoneNoPlus.length() > 0) {
			tariffRequestDispatcher.dispatchEvent(new Event<String>(phoneNoPlus));
		}
	}
	
	private void setCallTypeValue(final boolean beam) {
		// Like the other setters here, it is silently dropped when the fragment has no activity.
		runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				callType.setText(beam ? BEAM_CALL_TYPE : "");
			}
		});
	}
	
	private void setTariffValue(final String text) {
		runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				callTariff.setPrefixText(text);
			}
		});
	}
	
	private void setBalanceValue(final JSONBalanceResponse response) {
		runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				String value = response.getPrice();
				String dataCurrency = response.getCurrency();
				// Shown as the price and currency joined by a space, in the same format as the
				// tariff.
				callBalance.setPrefixText(value + " " + dataCurrency);
			}
		});
	}
	
	/**
	 * Dropping the runnable when detached avoids touching views of a fragment with no activity.
	 */
	private void runOnUIThread(Runnable runnable) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(runnable);
		}
	}

	/**
	 * Switches to the pre-call layout: it shows the incoming or outgoing label with the animated
	 * dots and hides the logo/balance and time/tariff areas.
	 */
	private void setPreCallTextVisible(final boolean isIncoming) {
		runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				preCallText.setVisibility(View.VISIBLE);
				preCallText.setPrefix(isIncoming ? incomingCall : outgoingCall);
				logoBalance.setVisibility(View.GONE);
				timeTariff.setVisibility(View.GONE);
				dotAnimation.runAnimation(getActivity(), dotAnimationRunnable, dotAnimationPeriod);
			}
		});
	}
	
	/**
	 * Reverse of setPreCallTextVisible. It also stops the dot animation so it does not keep
	 * running during the call.
	 */
	private void setLogoBalanceVisible() {
		runOnUIThread(new Runnable() {
			
			@Override
			public void run() {
				logoBalance.setVisibility(View.VISIBLE);
				preCallText.setVisibility(View.GONE);
				timeTariff.setVisibility(View.VISIBLE);
				dotAnimation.stopAnimation();
			}
		});
	}
	
	/**
	 * Binds every view and attaches the click handlers first. setupUI is signalled only at the
	 * end, because canSetupUI checks views bound here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View incallView = inflater.inflate(R.layout.beam_incall, null);
		final Activity activity = getActivity();
		preCallText = (PrefixTextView) incallView.findViewById(R.id.call_progress);
		incomingCall = activity.getString(R.string.beam_incoming_call);
		outgoingCall = activity.getString(R.string.beam_outgoing_call);
		logoBalance = incallView.findViewById(R.id.logo_balance);
		callBalance = (PrefixTextView) incallView.findViewById(R.id.beam_call_balance);
		callerDisplayName = (TextView) incallView.findViewById(R.id.display_name);
		callerNumber = (TextView) incallView.findViewById(R.id.phone_number);
		callType = (TextView) incallView.findViewById(R.id.call_type);
		callTime = (TextView) incallView.findViewById(R.id.call_time);
		codecText = (TextView) incallView.findViewById(R.id.codec);
		qualityText = (TextView) incallView.findViewById(R.id.quality);
		callTariff = (PrefixTextView) incallView.findViewById(R.id.call_tariff);
		timeTariff = incallView.findViewById(R.id.time_tariff);
		callerAvatar = (ImageView) incallView.findViewById(R.id.avatar);
		callOnlineStatus = (ImageView) incallView.findViewById(R.id.online_status);
		
		callAcceptButton = (ImageButton) incallView.findViewById(R.id.accept_button);
		callEndButton = (ImageButton) incallView.findViewById(R.id.decline_button);
		callContactsButton = (ImageView) incallView.findViewById(R.id.beam_call_contacts);
		callDTMFButton = (ImageButton) incallView.findViewById(R.id.beam_call_dtmf);
		
		// The button's selected state mirrors the pad's visibility.
		callDTMFButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean visible = dtmfNumpad.getVisibility() == View.VISIBLE;
				callDTMFButton.setSelected(!visible);
				dtmfNumpad.setVisibility(visible ? View.GONE : View.VISIBLE);
			}
		});
		
		// Sends code 24, then hides the button so it cannot be tapped twice.
		callAcceptButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callEventDispatcher.dispatchEvent(
					new Event<CallButtonEventData>(
						new CallButtonEventData(24)));
				callAcceptButton.setVisibility(View.GONE);
			}
		});
		
		// Sends code 23. The button stays visible for the whole call.
		callEndButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callEventDispatcher.dispatchEvent(
					new Event<CallButtonEventData>(
						new CallButtonEventData(23)));
			}
		});
		
		// Requests the contacts fragment and sends -1 to the overlay dispatcher.
		callContactsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				beamFragmentDispatcher.dispatchEvent(
					new Event<Integer>(BeamFragmentReplacer.CONTACTS_FRAGMENT_ID));
				overlayFragmentDispatcher.dispatchEvent(
					new Event<Integer>(-1));
			}
		});
		
		callSpeakerButton = (ImageButton) incallView.findViewById(R.id.beam_call_loudspeaker);
		callMicButton = (ImageButton) incallView.findViewById(R.id.beam_call_mic);
		
		callSpeakerButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Selection is toggled first and then applied to AudioManager, so the button and
				// the speakerphone stay in agreement.
				callSpeakerButton.setSelected(!callSpeakerButton.isSelected());
				setLoudspeakerOn(callSpeakerButton.isSelected());
			}
		});
		
		// The mic button toggles only its own selection and sends code 26.
		// setLoudspeakerAndMuteMicStatus later resyncs it from BeamCallManager.isMicMuted.
		callMicButton.setOnClickListener(getOnClickListener(26, callMicButton));
		
		dtmfNumpad = incallView.findViewById(R.id.dtmfNumpad);
		dtmfText = (TextView) incallView.findViewById(R.id.dtmf);
		
		NumpadLayout numpad = (NumpadLayout) incallView.findViewById(R.id.numpad);
		numpad.setNumpadEventListener(new NumpadEventListener() {
			
			@Override
			public void onNumpadEvent(NumpadEvent event) {
				 String data = event.getLetters();
				 // A digit's position in dtmfCodes is its value, so "7" sends code 7. Keys not in
				 // the string, such as * or #, give -1 and are ignored.
				 int id = dtmfCodes.indexOf(data);
				 if (id != -1) {
					 String currentDTMFText = dtmfText.getText().toString();
					 // Digits accumulate in dtmfText for the whole time the view exists. Setup
					 // does not clear them.
					 dtmfText.setText(currentDTMFText + data);
					 callEventDispatcher.dispatchEvent(
						new Event<CallButtonEventData>(
							new CallButtonEventData(id)));
				}
			}
		});

		setupUI.executionPossible();
		
		return incallView;
	}

	/**
	 * Does nothing when the fragment is detached.
	 */
	private void setLoudspeakerOn(boolean on) {
		Activity activity = getActivity();
		if (activity != null) {
			AudioManager audioManager = (AudioManager)
				activity.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setSpeakerphoneOn(on);
		}
	}
	
	private String dtmfCodes = "0123456789";
	
	private View.OnClickListener getOnClickListener(final int type, final View view) {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Selection flips locally before the event is sent, so the button reacts without
				// waiting for the call layer.
				view.setSelected(!view.isSelected());
				callEventDispatcher.dispatchEvent(
					new Event<CallButtonEventData>(
						new CallButtonEventData(type)));
			}
		};
	}
	
	private void startCallDurationUpdates() {
		if (callDurationTimer == null) {
			callDurationTimer = new Timer();
		}
		// The first run happens immediately, so the display starts at 00:00 and then advances
		// every 1000 ms.
		callDuration = 0;
		callDurationUpdateTask = getCallDurationUpdateTask();
		callDurationTimer.schedule(callDurationUpdateTask, 0, 1000);
	}
	
	private void cancelCallDurationUpdates() {
		// Cancels only the task; the timer is kept for the next call.
		if (callDurationUpdateTask != null) {
			callDurationUpdateTask.cancel();
		}
	}
	
	private TimerTask getCallDurationUpdateTask() {
		return new TimerTask() {
			
			@Override
			public void run() {
				// It displays first and increments after, so the tick scheduled at n seconds shows
				// n.
				updateCallDurationAndInfo(callDuration, codecDisplayEnabled, qualityDisplayEnabled);
				++callDuration;
			}
		};
	}
	
	private void updateCallDurationAndInfo(final int duration, final boolean codecDisplayEnabled, final boolean qualityDisplayEnabled) {
		final Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The timer can fire before the view is bound, in which case only the codec
					// and quality updates run.
					if (CallFragment.this.callTime != null) {
						callTime.setText(getDurationText(duration));
					}
					
					if (codecDisplayEnabled) {
						String[] info = BeamCallManager.getCurrentCodecInfo();
						// When both entries are non-empty the text is "first second". If the array
						// exists but an entry is empty it is "—". A null or short array gives "",
						// which hides the view.
						boolean infoExists = info != null && info.length >= 2;
						boolean infoNotEmpty = infoExists && info[0].length() > 0 && info[1].length() > 0;
						String text = infoNotEmpty ? info[0] + " " + info[1] : infoExists ? "—" : "";
						setTextOnUIThread(activity, codecText, text);
					}
					
					if (qualityDisplayEnabled) {
						float quality = BeamCallManager.getCurrentQuality();
						float averageQuality = BeamCallManager.getCurrentAverageQuality();
						String text = "";
						// Example: current 3.456 and average 3.1 give "prefix 3.1 / 3.46". With no
						// positive average only the current value is shown, and a non-positive
						// current value gives "prefix —".
						if (quality > 0) {
							if (averageQuality > 0) {
								text = qualityPrefix + " " + roundFloat(averageQuality) + " / " + roundFloat(quality);
							} else {
								text = qualityPrefix + " " + roundFloat(quality);
							}
						} else {
							text = qualityPrefix + " —";
						}
						setTextOnUIThread(activity, qualityText, text);
					}
				}
			});
		}
	}
	
	/**
	 * Keeps at most two decimals, rounding half up, and drops trailing zeros: 3.456 becomes "3.46"
	 * and 4.0 becomes "4". The decimal separator follows the default locale.
	 */
	private static String roundFloat(Float f) {
		DecimalFormat df = new DecimalFormat("#.##");
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df.format(f);
	}
	
	/**
	 * Example: 125 seconds gives minutes 2 and seconds 5, so "02:05". Minutes are not capped, so
	 * 6000 seconds gives "100:00".
	 */
	private static String getDurationText(int duration) {
		int minutes = (int) Math.floor(duration / 60);
		int seconds = duration - (minutes * 60);
		String minutesString = minutes < 10 ? "0" + Integer.toString(minutes) : Integer.toString(minutes);
		String secondsString = seconds < 10 ? "0" + Integer.toString(seconds) : Integer.toString(seconds);
		return minutesString + ":" + secondsString;
	}
	
	/**
	 * Falls back to the unknown_number string. The context must be non-null, which canSetupUI
	 * ensures when this is called from setup.
	 */
	private String getDisplayName(String number, Context context) {
		return BeamNumberManager.getBeamDisplayName(context, number,
			context.getString(R.string.unknown_number));
	}
	
	/**
	 * Uses the beam_avatar drawable as the default picture.
	 */
	private Drawable getUserpicMasked(String number) {
		return ContactsDataLoader.getUserpicMasked(
			getActivity(), number, R.drawable.beam_avatar);
	}
	
	@Override
	public void onDestroy() {
		// The task is cancelled before the timer. Setting the timer to null makes a later
		// startCallDurationUpdates create a fresh one.
		cancelCallDurationUpdates();
		if (callDurationTimer != null) {
			callDurationTimer.cancel();
			callDurationTimer = null;
		}
		super.onDestroy();
	}
	
	@Override
	public EventNode getEventNode() {
		return eventNode;
	}
}
