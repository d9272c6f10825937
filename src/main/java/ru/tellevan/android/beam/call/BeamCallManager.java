/*
 * Coordinates VoIP calls for the UI through an event node. UI events come in through listeners for
 * call buttons, phone actions, missed-call requests, fragment and overlay changes, application
 * state and resume. Results go out through dispatchers for call state, connection data,
 * application state and missed-call counts. Call states from the service also drive the instance's
 * side effects: they reset the mic, send deferred DTMF and run a periodic check that the core is
 * still alive. The static helpers wrap the Maybe from MTTPhoneManager.getLc(), so when the core is
 * absent they return an error code, null, -1 or an empty list instead of failing.
 */
package ru.tellevan.android.beam.call;

import android.os.AsyncTask;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import ru.tellevan.android.beam.ConnectionData;
import ru.tellevan.android.beam.ConnectionDispatcher;
import ru.tellevan.android.beam.ConnectionListener;
import ru.tellevan.android.beam.MTTPhoneManager;
import ru.tellevan.android.beam.MTTPhoneService;
import ru.tellevan.android.beam.SimpleAsyncTaskCallback;
import ru.tellevan.android.beam.TelephoneNumber;
import ru.tellevan.android.beam.chat.ChatUtil;
import ru.tellevan.android.beam.contacts.BeamNumber;
import ru.tellevan.android.beam.core.CallDirection;
import ru.tellevan.android.beam.core.MTTPhoneAddress;
import ru.tellevan.android.beam.core.MTTPhoneAddressImpl;
import ru.tellevan.android.beam.core.MTTPhoneCall;
import ru.tellevan.android.beam.core.MTTPhoneCallLog;
import ru.tellevan.android.beam.core.MTTPhoneCallParams;
import ru.tellevan.android.beam.core.MTTPhoneCore;
import ru.tellevan.android.beam.core.MTTPhoneCoreException;
import ru.tellevan.android.beam.core.MTTPhoneFriend;
import ru.tellevan.android.beam.core.Maybe;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventListener;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.OnResumeListener;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.fragments.contacts.BeamContactSynchro;
import ru.tellevan.android.beam.ui.events.ApplicationState;
import ru.tellevan.android.beam.ui.events.ApplicationStateDispatcher;
import ru.tellevan.android.beam.ui.events.ApplicationStateListener;
import ru.tellevan.android.beam.ui.events.BeamNumberRequestDispatcher;
import ru.tellevan.android.beam.ui.events.CallButtonEventData;
import ru.tellevan.android.beam.ui.events.CallButtonEventListener;
import ru.tellevan.android.beam.ui.events.CallStateDispatcher;
import ru.tellevan.android.beam.ui.events.MissedCallsDispatcher;
import ru.tellevan.android.beam.ui.events.MissedCallsRequestListener;
import ru.tellevan.android.beam.ui.events.PhoneEventData;
import ru.tellevan.android.beam.ui.events.PhoneEventListener;
import ru.tellevan.android.beam.ui.events.ShowBeamFragmentEventListener;
import ru.tellevan.android.beam.ui.events.ShowOverlayFragmentEventListener;

public class BeamCallManager implements EventNodeContainer {

	/**
	 * Codes returned only by getCallDirection; they are a separate range from the result codes
	 * below.
	 */
	public static int INCOMING_CALL = 223910;
	public static int OUTGOING_CALL = 223911;
	public static int NO_CALL_ERROR = 223912;
	
	/**
	 * Result codes of makeCall, dropCall and acceptCall; ALL_OK means the request reached the
	 * core, and each other value names the branch that stopped it.
	 */
	public static int ALL_OK = 413542;
	public static int CANT_CALL_ALREADY_IN_CALL_ERROR = 413543;
	public static int CANT_GET_CALL_PARAMETERS_ERROR = 413544;
	public static int NO_CALLS_TO_DROP_ERROR = 413545;
	public static int NO_PENDING_CALLS_ERROR = 413546;
	public static int CANT_ACCEPT_CALL_ERROR = 413547;
	public static int CORE_OFFLINE = 413548;
	
	private static final String DEFAULT_DISPLAY_NAME = "display name";
	
	/**
	 * Milliseconds used as both the initial delay and the repeat period of the service death
	 * check.
	 */
	private static final long SERVICE_DEATH_CHECK_TIME = 3000;
	
	private EventNode eventNode = new SimpleEventNode();

	/**
	 * Static, so the flag is shared by every instance and by the static muteMic callers; muteMic
	 * itself never changes it, so each caller must keep the two in step.
	 */
	private static boolean micMuted = false;
	/**
	 * DTMF digits split off the dialled number by makeCall and held until the call reaches
	 * StreamsRunning; volatile so a write made on one thread is visible to the listener on
	 * another.
	 */
	private static volatile String pendingDtmf;
	/**
	 * Per-instance speaker state, toggled by button type 25 and forced off when a call is
	 * accepted.
	 */
	private boolean loudspeakerOn = false;

	private ApplicationStateDispatcher applicationStateDispatcher = new ApplicationStateDispatcher();
	private ConnectionDispatcher connectionDispatcher = new ConnectionDispatcher();
	
	/**
	 * Registered with the service whenever the application state allows; it relays each connection
	 * event into connectionDispatcher so the event node's subscribers receive it.
	 */
	private ConnectionListener rootConnectionListener = new ConnectionListener() {
		
		@Override
		public void onEventReceived(Event<ConnectionData> event) {
			Log.d("CRI", "got root connection data:" + event.getData().getType());
			
			connectionDispatcher.dispatchEvent(event);
		}
	};
	
	private ApplicationStateListener applicationStateListener = new ApplicationStateListener() {
		
		@Override
		public void onEventReceived(Event<ApplicationState> event) {
			
			ApplicationState type = event.getData();
			
			// The service registrations below silently do nothing when the service isn't ready, so
			// they are repeated on every state change other than offline mode or service death.
			if(type != ApplicationState.SERVICE_OFFLINE_MODE && type != ApplicationState.SERVICE_DEATH){
				setCallStateListener(rootCallStateListener);
				setConnectionListener(rootConnectionListener);
				
				// The service's own resume listener is fetched and at once given the local resumed
				// flag, so it starts in step instead of waiting for the next resume change.
				rootOnResumeListener = getOnResumeListener();
				
				if(rootOnResumeListener != null){
					rootOnResumeListener.onEventReceived(new Event<Boolean>(localOnResumeListener.isResumed()));
				}
			}
		}
	};
	
	private CallStateDispatcher rootCallStateDispatcher = new CallStateDispatcher();
	private BeamNumberRequestDispatcher beamNumberRequestDispatcher = new BeamNumberRequestDispatcher();
	
	private TimerTask serviceDeathCheckTask;
	
	/**
	 * Handles call states pushed by the service; it dispatches each one first and then applies
	 * local side effects.
	 */
	private EventListener<MTTPhoneCall.State> rootCallStateListener = new EventListener<MTTPhoneCall.State>(){

		@Override
		public void onEventReceived(Event<MTTPhoneCall.State> event) {
			
			rootCallStateDispatcher.dispatchEvent(event);
			
			MTTPhoneCall.State state = event.getData();
			
			Log.d("CRI", "got call state:" + state);
			
			// CallEnd or Error clears the mute flag and any unsent DTMF and stops the liveness
			// check, so a new call starts from a clean state.
			if(isEndBeamCallState(state)){
				// The next call starts with the mic on.
				muteMic(false);
				micMuted = false;
				pendingDtmf = null;
				
				if(serviceDeathCheckTask != null){
					serviceDeathCheckTask.cancel();
				}
			}else{
				
				// A scheduled TimerTask cannot be scheduled again, so any earlier task is
				// cancelled and a fresh one is created each time streams start running.
				if(state == MTTPhoneCall.State.StreamsRunning){
					if(serviceDeathCheckTask != null){
						serviceDeathCheckTask.cancel();
					}
					serviceDeathCheckTask = getServiceDeathTimerTask();
					
					serviceDeathCheckTimer.schedule(serviceDeathCheckTask, SERVICE_DEATH_CHECK_TIME, SERVICE_DEATH_CHECK_TIME);
					
					// The field is read once into a local and cleared before sending, so a
					// repeated StreamsRunning event won't send the same digits twice.
					String dtmf = pendingDtmf;
					if(dtmf != null){
						pendingDtmf = null;
						sendDTMF(dtmf);
					}
				}
			}
		}};
		
		/**
		 * Runs on the Timer's background thread; once the core is gone it dispatches SERVICE_DEATH
		 * and cancels itself, so the event fires once per scheduled task.
		 */
		private TimerTask getServiceDeathTimerTask(){
			return new TimerTask(){

				@Override
				public void run() {
					
					if(serviceIsDead()){
						
						applicationStateDispatcher.dispatchEvent(new Event<ApplicationState>(ApplicationState.SERVICE_DEATH));
						this.cancel();
						
						Log.d("CRI", "service is dead");
						
					}else{
						Log.d("CRI", "service is fine");
					}
				}};
		}

		private OnResumeListener rootOnResumeListener;
		
		/**
		 * Remembers the previous overlay id so it can detect when a specific overlay closes.
		 */
		private ShowOverlayFragmentEventListener overlayListener = new ShowOverlayFragmentEventListener(){

			private int lastOverlayFragment;
			
			@Override
			public void onEventReceived(Event<Integer> event) {
				
				int currentOverlayFragment = event.getData();
				// For example, an event of 13 followed by one of -1 while currentFragmentId is 8
				// drops the missed-calls notification; any other sequence only updates
				// lastOverlayFragment.
				if(currentOverlayFragment == -1 && lastOverlayFragment == 13 && currentFragmentId == 8){
					dropMissedCallsNotification();
				}
				
				lastOverlayFragment = currentOverlayFragment;
			}};
		
		private PhoneEventListener phoneEventListener = new PhoneEventListener(){
			@Override
			public void onEventReceived(Event<PhoneEventData> event) {
				
				// Every phone action first checks that the core exists and reports SERVICE_DEATH
				// instead of acting.
				if(serviceIsDead()){
					
					applicationStateDispatcher.dispatchEvent(
							new Event<ApplicationState>(
									ApplicationState.SERVICE_DEATH));
				}else{
				
					PhoneEventData data = event.getData();
					
					if(data.isCallStartType()){
						
						// The result code of makeCall is not checked here, so failures such as
						// already being in a call are not reported back to the UI.
						makeCall(data.getPhone(), "voip.provider.example", DEFAULT_DISPLAY_NAME);
					}
				}
			}
		};
		
		private CallButtonEventListener callEventListener = new CallButtonEventListener(){
			@Override
			public void onEventReceived(Event<CallButtonEventData> event) {
				
				if(serviceIsDead()){
					
					applicationStateDispatcher.dispatchEvent(
							new Event<ApplicationState>(
									ApplicationState.SERVICE_DEATH));
				}else{
				
					CallButtonEventData data = event.getData();
					
					int type = data.getType();
					
					// digit buttons send their value as DTMF
					if(type < 10){
						sendDTMF(Integer.toString(type));
					}
					
					// Types below 10 also reach this switch but match no case, so digits only send
					// DTMF.
					switch(type){
							
						case 26:{
							// The static flag is flipped first and then applied, so the core's
							// mute state follows the flag.
							micMuted = !micMuted;
							muteMic(micMuted);
							break;
						}
						case 23:{
							dropCall();
							break;
						}
						case 24:{
							// The mic and audio route are reset whatever acceptCall returns, and
							// both flags are synced so the next toggles start from unmuted and
							// receiver.
							acceptCall();
							muteMic(false);
							switchLoudspeaker(false);
							loudspeakerOn = false;
							micMuted = false;
							break;
						}
						case 25:{
							// The flag is flipped and then applied, so each type-25 press
							// alternates between speaker and receiver.
							loudspeakerOn = !loudspeakerOn;
							switchLoudspeaker(loudspeakerOn);
							break;
						}
					}
				}
			}
		};
		
		private SimpleAsyncTaskCallback<Integer> missedCallsCounterCallback = new SimpleAsyncTaskCallback<Integer>(){

			@Override
			public void onTaskResult(Integer result) {
				// A result of -1 is swallowed, so subscribers only ever see real counts.
				if(result != -1){
					missedCallsDispatcher.dispatchEvent(new Event<Integer>(result));
				}
			}
		};
		
		private MissedCallsRequestListener missedCallsRequestListener = new MissedCallsRequestListener(){

			@Override
			public void onEventReceived(Event<Long> event) {
				
				Log.d("CRI", "got missed calls request");
				
				Long lastVisitDate = event.getData();
				
				// Only one count runs at a time: a request that arrives while a task is running is
				// dropped, not queued. A new task object is created because an AsyncTask can be
				// executed only once.
				if(countMissedCallsTask == null || countMissedCallsTask.getStatus() == AsyncTask.Status.FINISHED){
					countMissedCallsTask = new CountMissedCallsTask(missedCallsCounterCallback, lastVisitDate);
					
					countMissedCallsTask.execute();
				}
			}
		};
		
		private CountMissedCallsTask countMissedCallsTask;
		
		/**
		 * Last fragment id reported by showBeamFragmentEventListener; overlayListener reads it
		 * too, and it starts at 0 until the first event arrives.
		 */
		private int currentFragmentId = 0;
		
		private ShowBeamFragmentEventListener showBeamFragmentEventListener = new ShowBeamFragmentEventListener(){

			@Override
			public void onEventReceived(Event<Integer> event) {
				
				int fragmentId = event.getData();
				
				currentFragmentId = fragmentId;
				
				// Showing fragment 8 clears the missed-calls notification at once.
				if(currentFragmentId == 8){
					dropMissedCallsNotification();
				}
			}};
			
			private MissedCallsDispatcher missedCallsDispatcher = new MissedCallsDispatcher();

			/**
			 * A java.util.Timer runs all its tasks on one background thread, which is kept for the
			 * life of this instance.
			 */
			private Timer serviceDeathCheckTimer = new Timer();
			
			/**
			 * Forwards local resume changes to the service's listener, which is only set after a
			 * qualifying application state event.
			 */
			private OnResumeListener localOnResumeListener = new OnResumeListener(){
				@Override
				public void onEventReceived(Boolean resumed) {
					if(rootOnResumeListener != null){
						rootOnResumeListener.onEventReceived(new Event<Boolean>(resumed));
					}else{
						Log.d("CRI", "not passed");
					}
				}
			};

			public BeamCallManager(TelephonyManager telephonyManager) {
				
				
				eventNode.addEventListener(missedCallsRequestListener);
				eventNode.addEventListener(callEventListener);
				eventNode.addEventListener(phoneEventListener);
				eventNode.addEventListener(applicationStateListener);
				eventNode.addEventListener(localOnResumeListener);
				eventNode.addEventListener(showBeamFragmentEventListener);
				eventNode.addEventListener(overlayListener);
				
				
				eventNode.addEventDispatcher(applicationStateDispatcher);
				eventNode.addEventDispatcher(rootCallStateDispatcher);
				eventNode.addEventDispatcher(beamNumberRequestDispatcher);
				eventNode.addEventDispatcher(missedCallsDispatcher);
				
				eventNode.addEventDispatcher(connectionDispatcher);
				
				// Field initializers run before the constructor body, so phoneStateListener is
				// already set here even though it is declared further down.
				telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			}

			private void dropMissedCallsNotification() {
				// Skipped silently when the service isn't ready, so the notification may remain.
				if(MTTPhoneService.isReady()){
					
					MTTPhoneService.instance().dropMissedCalls();
				}
			}
			
			public static boolean isMicMuted() {
				return micMuted;
			}
			
			public static void muteMic(boolean muted) {

				// Does nothing when the core is absent; no error is reported.
				Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
				
				if(mcMaybe.hasValue()){
					
					mcMaybe.getValue().muteMic(muted);
				}
			}
			
			public boolean serviceIsDead(){
				// Dead means only that getLc() currently has no core.
				return MTTPhoneManager.getLc().isNothing();
			}
			
			public static void sendDTMF(String dtmf) {
				
				Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
				
				if(mcMaybe.hasValue()){
				
					// Any tone still playing is stopped first, then each character is sent in
					// order; "12#" sends '1', '2', '#', and an empty string only stops tones.
					mcMaybe.getValue().stopDtmf();
					
					for(int i = 0; i < dtmf.length(); i++){
						mcMaybe.getValue().sendDtmf(dtmf.charAt(i));
					}
				}
			}

			public static void switchLoudspeaker(boolean loudspeakerOn) {
				if(loudspeakerOn){
					
					// Uses MTTPhoneManager.getInstance() directly rather than the core Maybe, so
					// there is no offline check here.
					MTTPhoneManager.getInstance().routeAudioToSpeaker();
				}else {
					
					MTTPhoneManager.getInstance().routeAudioToReceiver();
				}
			}

			/**
			 * 
			 * @param number
			 * @param domain
			 * @param displayName
			 * @return ALL_OK, or an error code on call failure
			 */
			public static int makeCall(String number, String domain, String displayName){
				
				Log.d("CRI", "making call to:" + number);
				
				// The first failing check decides the code: no core gives CORE_OFFLINE, an active
				// call gives CANT_CALL_ALREADY_IN_CALL_ERROR, and a core exception gives
				// CANT_GET_CALL_PARAMETERS_ERROR.
				int result = ALL_OK;
				
				Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
				
				if(mcMaybe.hasValue()){
					
					if(mcMaybe.getValue().isIncall()){
						
						result = CANT_CALL_ALREADY_IN_CALL_ERROR;
						
					}else{
						String to = number;
						
						try {
							
							// A comma splits the dialled number from trailing DTMF: "123,45" dials
							// "123" with "45" pending, "123," dials "123" with nothing pending,
							// and ",45" (comma at index 0) is dialled unchanged.
							int ind = to.indexOf(",");
							
							String dtmf = null;
							
							if(ind > 0){
								if(ind + 1 < to.length()){
									dtmf = to.substring(ind + 1);
								}
								to = to.substring(0, ind);
							}
							
							MTTPhoneCallParams params = mcMaybe.getValue().createDefaultCallParameters();
					
							// Calls are audio only; the bandwidth value is passed to the core as
							// is.
							params.setVideoEnabled(false);
							params.setAudioBandwidth(0);
					
							MTTPhoneAddress address = new MTTPhoneAddressImpl(TelephoneNumber.uniform(to), domain, displayName);
					
							// The DTMF digits are kept and sent once the call's streams are
							// running.
							pendingDtmf = dtmf;
							mcMaybe.getValue().inviteAddressWithParams(null, address, params);
						} catch (MTTPhoneCoreException e) {
							// Clearing here keeps digits from a failed invite, or from an earlier
							// call, from being sent when the next call starts.
							pendingDtmf = null;
							result = CANT_GET_CALL_PARAMETERS_ERROR;
						}
					}
				}else{
					result = CORE_OFFLINE;
				}
				
				return result;
			}

			public static int dropCall() {
				
				int result = ALL_OK;
				
				Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
				
				if(mcMaybe.hasValue()){
					
					// Whatever the core reports as current is terminated, so this covers an
					// incoming call that has not been answered as well as an active one.
					MTTPhoneCall call = mcMaybe.getValue().getCurrentCall();
			
					if(call != null){
				
						mcMaybe.getValue().terminateCall(call);
				
					} else {
				
						result = NO_CALLS_TO_DROP_ERROR;
					}
				}else{
					result = CORE_OFFLINE;
				}
				
				return result;
			}

			public static int acceptCall() {
				
				int result = ALL_OK;
				
				Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
				
				if(mcMaybe.hasValue()){
			
					try {
						// Accepts the core's current call only while an incoming invite is
						// pending; otherwise NO_PENDING_CALLS_ERROR is returned and nothing
						// changes.
						if(mcMaybe.getValue().isInComingInvitePending()){
							
							mcMaybe.getValue().acceptCall(mcMaybe.getValue().getCurrentCall());
						} else {
							
							result = NO_PENDING_CALLS_ERROR;
						}
					} catch (MTTPhoneCoreException e) {
						e.printStackTrace();
						
						result = CANT_ACCEPT_CALL_ERROR;
					}
				}else{
					result = CORE_OFFLINE;
				}
				
				return result;
			}
			
			public static boolean isIncomingCallPending(){
				
				Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
				
				// False when the core is absent, so callers can't tell offline apart from no
				// pending call.
				return mcMaybe.hasValue() && mcMaybe.getValue().isInComingInvitePending();
			}
			
			public static boolean inCall(){
				
				Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
				
				return mcMaybe.isNothing() ? false : mcMaybe.getValue().isIncall();
			}
			
			/**
			 * Maps GSM telephony states onto call states and sends them through the same
			 * dispatcher as VoIP states, but not through rootCallStateListener, so they never
			 * trigger its mic, DTMF or timer logic.
			 */
			private PhoneStateListener phoneStateListener = new PhoneStateListener(){

				@Override
				public void onCallStateChanged(int state, String incomingNumber) {
					Log.d("CRI", "State changed: " + state);
					
					MTTPhoneCall.State outState;
					
					switch (state) {
					
						case TelephonyManager.CALL_STATE_IDLE:{
							outState = MTTPhoneCall.State.GSMIdle;
							break;
						}
					
						case TelephonyManager.CALL_STATE_OFFHOOK:{
							outState = MTTPhoneCall.State.GSMOffhook;
							break;
						}
			
						case TelephonyManager.CALL_STATE_RINGING:{
							outState = MTTPhoneCall.State.GSMRinging;
							break;
						}
						// Unknown telephony states are reported as GSMIdle.
						default:{
							outState = MTTPhoneCall.State.GSMIdle;
						}
					}
					
					rootCallStateDispatcher.dispatchEvent(new Event<MTTPhoneCall.State>(outState));
				}};
			
			@Override
			public EventNode getEventNode() {
				return eventNode;
			}
			
			public static List<MTTPhoneCallLog> getCallLogs(){
				
				// Returns a new list holding the core's logs, which is empty when the core is
				// absent.
				List<MTTPhoneCallLog> result = new ArrayList<MTTPhoneCallLog>();
				
				Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
				
				if(mcMaybe.hasValue()){
			
					result.addAll(mcMaybe.getValue().getCallLogs());
				}
				
				return result;
			}
			
			
			/**
			 * The caller must pass a non-null core; it returns NO_CALL_ERROR when the core is not
			 * in a call or has no current call.
			 */
			public static int getCallDirection(MTTPhoneCore core) {
				int direction;

				if (core.isIncall()) {
					
					MTTPhoneCall call = core.getCurrentCall();
					
					if(call != null){
						boolean incoming = call.getDirection() == CallDirection.Incoming;

						if (incoming) {
							direction = INCOMING_CALL;
						} else {
							direction = OUTGOING_CALL;
						}
					}else{
						direction = NO_CALL_ERROR;
					}
				} else {
					direction = NO_CALL_ERROR;
				}

				return direction;
			}
			
			public static String getRemoteNumber() {
				
				// Null when the core is absent, not in a call or has no current call; otherwise
				// the remote address's user name.
				String number = null;
				
				Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
				
				if(mcMaybe.hasValue()){
					
					if(mcMaybe.getValue().isIncall()){
					
						MTTPhoneCall call = mcMaybe.getValue().getCurrentCall();
						
						if(call != null){
							MTTPhoneAddress addr = call.getRemoteAddress();
							
							number = addr.getUserName();
						}
					}
				}

				return number;
			}

			/**
			 * Like getRemoteNumber but with a caller-supplied core and the display name; the core
			 * must be non-null.
			 */
			public static String getRemoteDisplayName(MTTPhoneCore core) {
				
				String name = null;
				
				if (core.isIncall()) {
					
					MTTPhoneCall call = core.getCurrentCall();
					
					if(call != null){
						MTTPhoneAddress addr = call.getRemoteAddress();
						
						name = addr.getDisplayName();
					}
				}

				return name;
			}
			
			/**
			 * 
			 * @return null if there is no current call, otherwise the call's stream description
			 */
			public static String[] getCurrentCodecInfo(){
				
				// Null both when the core is absent and when there is no current call.
				String[] result = null;
				
				Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
				
				if(mcMaybe.hasValue()){
			
					result = getCurrentCodecInfo(mcMaybe.getValue());
				}
		
				return result;
			}

			public static String[] getCurrentCodecInfo(MTTPhoneCore core) {
				
				String[] result = null;
				
				if (core.isIncall()) {
					
					MTTPhoneCall call = core.getCurrentCall();
					
					if(call != null){
						
						result = call.getStreamDescription();
					}
				}
				
				return result;
			}
			
			
			
			/**
			 * Both setters do nothing unless the service is ready, which is why
			 * applicationStateListener calls them again on later state changes.
			 */
			public static void setCallStateListener(EventListener<MTTPhoneCall.State> callStateListener){
				if(MTTPhoneService.isReady()){
					
					MTTPhoneService.instance().setCallStateListener(callStateListener);
				}
			}
			
			public static void setConnectionListener(ConnectionListener connectionListener){
				if(MTTPhoneService.isReady()){
					
					MTTPhoneService.instance().setConnectionListener(connectionListener);
				}
			}
			
			/**
			 * Returns null when the service isn't ready; in that case applicationStateListener
			 * skips the immediate resume update.
			 */
			private static OnResumeListener getOnResumeListener(){
				
				OnResumeListener result = null;
				
				if(MTTPhoneService.isReady()){
					
					result = MTTPhoneService.instance().getOnResumeListener();
					
					Log.d("CRI", "got root on resume listener");
				}else{
					Log.d("CRI", "can't get root on resume listener");
				}
				
				return result;
			}
			
			/**
			 * Only CallEnd and Error count as an end; rootCallStateListener relies on this to
			 * reset the call state.
			 */
			public static boolean isEndBeamCallState(MTTPhoneCall.State state){
				
				return MTTPhoneCall.State.CallEnd == state ||
						MTTPhoneCall.State.Error == state;
			}
			
			public static boolean isRingingState(MTTPhoneCall.State state){
				return MTTPhoneCall.State.OutgoingInit == state ||
						MTTPhoneCall.State.OutgoingRinging == state ||
						MTTPhoneCall.State.IncomingReceived == state;
			}

			public static void deleteCallLog(int id) {
				
				Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
				
				// Skipped when the core is absent; nothing reports that the log was left.
				if(mcMaybe.hasValue()){
					mcMaybe.getValue().deleteCallLog(id);
				}
			}

			public static boolean coreOnline() {
				return MTTPhoneManager.getLc().hasValue();
			}

			public static List<String> getMTTFriendsUris(){
				List<String> friendsUris = new ArrayList<String>();
				
				Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
				
				if(mcMaybe.hasValue()){
					
					friendsUris = ChatUtil.getMTTPhoneFriendUris(mcMaybe.getValue());
				}
				
				return friendsUris;
			}
			
			public static List<String> getMTTNotFriendsUris(){
				List<String> notYetFriendsUris = new ArrayList<String>();
				
				Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
				
				if(mcMaybe.hasValue()){
					
					notYetFriendsUris = ChatUtil.getNotYetFriendsUris(mcMaybe.getValue());
				}
				
				return notYetFriendsUris;
			}
			
			/**
			 * 
			 * @param data - time in milliseconds; only calls started after it are counted
			 * @return number of missed incoming calls, or -1 if the core is offline
			 */
			public static int getMissedCalls(long data){
				
				Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
				int missedFromDate;
				
				if(mcMaybe.hasValue()){
					
					List<MTTPhoneCallLog> logs = mcMaybe.getValue().getCallLogs();
					
					missedFromDate = 0;
					
					int l = logs.size();
					
					for(int i = 0; i < l; i++){
						
						MTTPhoneCallLog current = logs.get(i);
						
						MTTPhoneCallLog.CallStatus callStatus = current.getStatus();
						CallDirection direction = current.getDirection();
						
						// Every incoming call whose status is not Sucess counts as missed, whether
						// it was rejected, failed or simply unanswered.
						boolean inComingFailure = direction == CallDirection.Incoming &&
								callStatus != MTTPhoneCallLog.CallStatus.Sucess;
						
						if(inComingFailure){
							// The start date is scaled by 1000 so it can be compared with the
							// millisecond argument: a start date of 1700 becomes 1,700,000 and is
							// counted only if that exceeds data.
							if(current.getStartDate() * 1000L > data){
								
								missedFromDate++;
							}
						}
					}
				}else{
					missedFromDate = -1;
				}
				
				Log.d("CRI", "calls missed:" + missedFromDate);
				
				return missedFromDate;
			}
			
			/**
			 * Compares passed Beam numbers with current (MTTPhone) friends and updates current number, 
			 * that could be removed or replaced with new passed numbers.
			 * 
			 * @param beamNumbers
			 * @return true if update have succeeded, false otherwise
			 */
			public static boolean smartUpdateFriends(List<BeamNumber> beamNumbers){
				
				// Returns false only when the core is absent at the start; exceptions from
				// removeFriend or addFriend are printed and the loop goes on with success
				// unchanged.
				boolean success = true;
				Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
				
				if(mcMaybe.isNothing()){
					
					success = false;
				}else{
				
					List<MTTPhoneFriend> currentFriends = mcMaybe.getValue().getFriends();
				
					List<String> currentFriendUserNames = getUserNames(currentFriends);
					List<String> passedFriendUserNames = BeamNumber.getLogins(beamNumbers);
					
					Map<String, BeamNumber> beamNumbersMap = getBeamNumbersMap(beamNumbers);
					
					if(BeamContactSynchro.REMOVE_DATA_ON_UPDATE){
					
						// Set difference by user name: with current [a, b] and passed [b, c], a is
						// removed here and c is added below.
						List<String> userNamesToRemove = new ArrayList<String>(currentFriendUserNames);
					
						// removeAll drops every occurrence, so a duplicated current name is
						// removed from the list either fully or not at all.
						userNamesToRemove.removeAll(passedFriendUserNames);
					
						Map<String, MTTPhoneFriend> friendsMap = getFriendsMap(currentFriends);
					
						
						for(String loginForRemove : userNamesToRemove){
							// The check is made for each name, so once success is false the
							// remaining names are skipped.
							if(mcMaybe.hasValue() && success){
								try {
									mcMaybe.getValue().removeFriend(friendsMap.get(loginForRemove));
								} catch (MTTPhoneCoreException e) {
									e.printStackTrace();
								}
							}else{
								success = false;
							}
						}
					}
					
					List<String> userNamesToAdd = new ArrayList<String>(passedFriendUserNames);
					
					userNamesToAdd.removeAll(currentFriendUserNames);
					
					for(String loginForAdd : userNamesToAdd){
						if(mcMaybe.hasValue() && success){
							try {
								// The lookup uses the login from BeamNumber.getLogins, so each
								// added friend is built from the BeamNumber that the map holds for
								// that login.
								mcMaybe.getValue().addFriend(beamNumbersMap.get(loginForAdd).getMTTPhoneFriend());
							} catch (MTTPhoneCoreException e) {
								e.printStackTrace();
							}
						}else{
							success = false;
						}
					}
				}
				
				return success;
			}

			/**
			 * Generates map [userName, MTTPhoneFriend] from passed MTTPhoneFriends list
			 * 
			 * @param friends
			 * @return
			 */
			public static Map<String, MTTPhoneFriend> getFriendsMap(List<MTTPhoneFriend> friends) {
				// With duplicate user names the last friend in the list wins.
				Map<String, MTTPhoneFriend> map = new HashMap<String, MTTPhoneFriend>();

				for (MTTPhoneFriend friend : friends) {

					map.put(friend.getAddress().getUserName(), friend);
				}
				return map;
			}
			
			/**
			 * Generates map [login, BeamNumber] from passed beamNumbers
			 * 
			 * @param beamNumbers
			 * @return
			 */
			public static Map<String, BeamNumber> getBeamNumbersMap(List<BeamNumber> beamNumbers) {
				// With duplicate logins the last BeamNumber in the list wins.
				Map<String, BeamNumber> map = new HashMap<String, BeamNumber>();

				for (BeamNumber number : beamNumbers) {

					map.put(number.getLogin(), number);
				}
				return map;
			}

			/**
			 * Keeps list order and duplicates, unlike the map builders above.
			 */
			public static List<String> getUserNames(List<MTTPhoneFriend> friends) {
				List<String> userNames = new ArrayList<String>();

				for (MTTPhoneFriend friend : friends) {

					userNames.add(friend.getAddress().getUserName());
				}

				return userNames;
			}
			
			public static float getCurrentQuality(){
				// -1 is the sentinel for no current call; the same holds for
				// getCurrentAverageQuality.
				float quality = -1;
				
				Maybe<MTTPhoneCall> callMaybe = BeamCallManager.getCall();
				
				if(callMaybe.hasValue()){
					
					quality = callMaybe.getValue().getCurrentQuality();
				}
				
				return quality;
			}
			
			public static float getCurrentAverageQuality(){
				float quality = -1;
				
				Maybe<MTTPhoneCall> callMaybe = BeamCallManager.getCall();
				
				if(callMaybe.hasValue()){
					
					quality = callMaybe.getValue().getAverageQuality();
				}
				
				return quality;
			}
			
			/**
			 * Wraps null when the core is absent or not in a call, so callers only need to check
			 * hasValue.
			 */
			public static Maybe<MTTPhoneCall> getCall(){
				
				MTTPhoneCall call = null;
				
				Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
				
				if(mcMaybe.hasValue()){
					
					MTTPhoneCore core = mcMaybe.getValue();
					
					if(core.isIncall()){
				
						call = core.getCurrentCall();
					}
				}
				
				return new Maybe<MTTPhoneCall>(call);
			}
}
