/*
 * Drives application startup and login. start looks up the phone service through a
 * ServiceSafeGetter. On success, it hooks the registration and message listeners and the UI-active
 * callback into the service, then publishes registered or unregistered mode; on failure it asks
 * again. Login attempts arrive as events on the node: each one runs first-launch setup when
 * needed, stores the account and reinitializes the phone manager. Server messages are relayed
 * through messageDispatcher, and application states through applicationEventDispatcher, both
 * joined to the event node.
 */
package ru.tellevan.android.beam.system;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import ru.tellevan.android.beam.AccountData;
import ru.tellevan.android.beam.BeamPreferenceManager;
import ru.tellevan.android.beam.Either;
import ru.tellevan.android.beam.Initialization;
import ru.tellevan.android.beam.MTTPhoneException;
import ru.tellevan.android.beam.MTTPhoneManager;
import ru.tellevan.android.beam.MTTPhoneService;
import ru.tellevan.android.beam.PhonePreferenceManager;
import ru.tellevan.android.beam.UIActiveCallback;
import ru.tellevan.android.beam.core.MTTPhoneMessage;
import ru.tellevan.android.beam.core.MTTPhoneMessageListener;
import ru.tellevan.android.beam.core.safegetter.SafeGetterError;
import ru.tellevan.android.beam.core.safegetter.ServiceSafeGetter;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventListener;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.OnResumeListener;
import ru.tellevan.android.beam.event.SimpleEventNode;
import ru.tellevan.android.beam.service.RegistrationListener;
import ru.tellevan.android.beam.ui.BeamActivity;
import ru.tellevan.android.beam.ui.events.ApplicationState;
import ru.tellevan.android.beam.ui.events.ApplicationStateDispatcher;
import ru.tellevan.android.beam.ui.events.BeamMessageDispatcher;

public class StartUpManager implements EventNodeContainer {
	/**
	 * Passed to ServiceSafeGetter, together with the availability listener, each time start runs.
	 */
	private final long SPLASH_TIME = 2000;
	private ServiceSafeGetter serviceSafeGetter;
	private Context context;
	private Handler handler;
	private ApplicationStateDispatcher applicationEventDispatcher = new ApplicationStateDispatcher();
	private EventNode eventNode = new SimpleEventNode();
	/**
	 * Attached to the service once it is found, and forwards each server message to
	 * messageDispatcher. The dispatcher field is declared below but is read only when a message
	 * arrives, after construction has finished.
	 */
	private MTTPhoneMessageListener messageListener = new MTTPhoneMessageListener() {

		@Override
		public void onMTTPhoneMessage(MTTPhoneMessage event, Context context) {
			Log.d("CRI",
					"got message from server:" + event.getMessage()
							+ " status:" + event.getStatus());
			messageDispatcher.dispatchEvent(new Event<MTTPhoneMessage>(event));
			Log.d("CRI",
					"dispatcher has listeners:"
							+ messageDispatcher.getListenersCount());
		}

	};
	private BeamMessageDispatcher messageDispatcher = new BeamMessageDispatcher();
	/**
	 * The attempted flag is written before the login runs. The successful-login flag is written
	 * once, after the first attempt that sets the account up.
	 */
	private LoginAttemptListener loginAttemptListener = new LoginAttemptListener() {
		@Override
		public void onEventReceived(Event<LoginAttemptData> event) {
			BeamPreferenceManager.setLoginAttempted(context); // flag login attempted
			LoginAttemptData data = event.getData();
			if (attemptLogin(context, data) && !isSucessfulLoginHappened()) {
				setSuccessfulLogin();
			}
		}

	};

	/**
	 * Dispatches registration changes directly on the caller's thread, unlike dispatchAppEvent,
	 * which posts to the handler.
	 */
	private RegistrationListener registrationSuccessListener = new RegistrationListener() {

		@Override
		public void onRegistration(boolean success) {
			Log.d("CRI", "registration success:" + success);
			if (success) {// registered
				applicationEventDispatcher
						.dispatchEvent(new Event<ApplicationState>(
								ApplicationState.SERVICE_ONLINE_REGISTERED_MODE));
			} else {
				applicationEventDispatcher
						.dispatchEvent(new Event<ApplicationState>(
								ApplicationState.SERVICE_ONLINE_UNREGISTERED_MODE));
			}

		}
	};

	/**
	 * On success, wires this manager's listeners and callback into the service singleton, then
	 * publishes a mode from the current registration state, so listeners learn the state even if
	 * registration finished earlier. On failure, it requests the service again rather than
	 * publishing an error state.
	 */
	private EventListener<Either<MTTPhoneService, SafeGetterError>> serviceAvailabililtyListener = new EventListener<Either<MTTPhoneService, SafeGetterError>>() {
		@Override
		public void onEventReceived(
				Event<Either<MTTPhoneService, SafeGetterError>> event) {
			Either<MTTPhoneService, SafeGetterError> data = event.getData();
			if (data.isA()) {
				Log.d("CRI", "got service");
				MTTPhoneService service = MTTPhoneService.instance();				
				service.setIntents(BeamActivity.class);
				service.addRegistrationListener(registrationSuccessListener);
				service.addMTTPhoneMessageListener(messageListener);
				service.setUIActiveCallback(uiActiveCallback);
				if (MTTPhoneService.getRegistrationState()) {
					Log.d("CRI", "got service & registered");
					Event<ApplicationState> reg = new Event<ApplicationState>(
							ApplicationState.SERVICE_ONLINE_REGISTERED_MODE);
					dispatchAppEvent(reg);
				} else {
					Log.d("CRI", "got service & not registered");					
					Event<ApplicationState> unReg = new Event<ApplicationState>(
							ApplicationState.SERVICE_ONLINE_UNREGISTERED_MODE);
					dispatchAppEvent(unReg);
				}
			} else {
				serviceSafeGetter.requestObject();
			}
		}
	};

	/**
	 * Posting to the handler makes application-state listeners run on the handler's thread, after
	 * the current call returns; the constructor stores the handler, so start can rely on it.
	 */
	private void dispatchAppEvent(final Event<ApplicationState> event) {
		Log.d("CRI","dispatching app event:"+event.getData().getType());
		handler.post(new Runnable() {
			@Override
			public void run() {
				applicationEventDispatcher.dispatchEvent(event);
			}
		});
	}

	/**
	 * Lets the service ask whether the UI is in front; the answer comes from the OnResumeListener
	 * that is joined to eventNode.
	 */
	private UIActiveCallback uiActiveCallback = new UIActiveCallback() {
		@Override
		public boolean uiIsActive() {
			return myResumeListener.isResumed();
		}
	};
	private OnResumeListener myResumeListener = new OnResumeListener();

	/**
	 * Joins the login and resume listeners and both dispatchers to eventNode, then keeps the
	 * context that login events use and the handler that dispatchAppEvent posts to.
	 */
	public StartUpManager(Context context, Handler handler) {
		eventNode.addEventListener(loginAttemptListener);
		eventNode.addEventListener(myResumeListener);
		eventNode.addEventDispatcher(messageDispatcher);
		eventNode.addEventDispatcher(applicationEventDispatcher);
		this.context = context;
		this.handler = handler;
	}

	/**
	 * When the service is not ready yet, offline mode is announced first, and the availability
	 * listener may later publish an online mode for the same start. Each call builds a new
	 * ServiceSafeGetter from the context passed in, not the stored one.
	 */
	public void start(Context context) {
		if (!MTTPhoneService.isReady()) {
			//application started in offline mode
			dispatchAppEvent(new Event<ApplicationState>(
					ApplicationState.SERVICE_OFFLINE_MODE));
		}
		serviceSafeGetter = new ServiceSafeGetter(context,
				serviceAvailabililtyListener, SPLASH_TIME);
		serviceSafeGetter.requestObject();
		Log.d("CRI","message dispatcher listeners count:"+messageDispatcher.getListenersCount());
	}

	@Override
	public EventNode getEventNode() {
		return eventNode;
	}

	/**
	 * performs initial steps to configure and initialize core and service
	 * @param context
	 * @param loginAttemptData
	 * @return false when the core refused the account
	 */
	public boolean attemptLogin (Context context, LoginAttemptData loginAttemptData){

		String login = loginAttemptData.getLogin();
		String password = loginAttemptData.getPass();
		// firstLaunchCompleted is reached only after Initialization returns, so if setup throws,
		// the next attempt runs it again.
		if (PhonePreferenceManager.isFirstLaunch(context)) {
			Log.d("CRI", "initialization started");
			Initialization.initialization(context);
			PhonePreferenceManager.firstLaunchCompleted(context);
			Log.d("CRI", "initialization finished");
		}
		try {
			// The account is saved with a fixed display name and domain; only the login and
			// password come from the attempt. An MTTPhoneException from the account update or from
			// the manager init gives false, while a null manager skips init and still gives true.
			final String domain = "sipdomain.example";
			AccountData.updateCurrentAccountWithNewLoginPasswordAndDomain(
					context, "beamUser",	login, password, domain);
			MTTPhoneManager phoneManager = MTTPhoneManager.getInstance();
			if (phoneManager != null) {
				phoneManager.initFromConf(context);
			}
		} catch (MTTPhoneException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * checks preferences to ensure successful login has happened before.
	 * @return
	 */
	private boolean isSucessfulLoginHappened (){
		return PhonePreferenceManager.isSucessfulLoginHappened(context);
	}
	
	private void setSuccessfulLogin() {
		PhonePreferenceManager.successfulLogin(context);
	}	
}
