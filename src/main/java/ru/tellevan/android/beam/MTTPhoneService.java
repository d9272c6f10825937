package ru.tellevan.android.beam;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import ru.tellevan.android.beam.contacts.BeamNumberManager;
import ru.tellevan.android.beam.core.ChatEvent;
import ru.tellevan.android.beam.core.ChatEventDispatcher;
import ru.tellevan.android.beam.core.ChatEventListener;
import ru.tellevan.android.beam.core.CodecsProfile;
import ru.tellevan.android.beam.core.MTTPhoneAddress;
import ru.tellevan.android.beam.core.MTTPhoneCall;
import ru.tellevan.android.beam.core.MTTPhoneCall.State;
import ru.tellevan.android.beam.core.MTTPhoneChatRoom;
import ru.tellevan.android.beam.core.MTTPhoneCore;
import ru.tellevan.android.beam.core.MTTPhoneCore.GlobalState;
import ru.tellevan.android.beam.core.MTTPhoneCore.RegistrationState;
import ru.tellevan.android.beam.core.MTTPhoneFriend;
import ru.tellevan.android.beam.core.MTTPhoneMessage;
import ru.tellevan.android.beam.core.MTTPhoneMessageDispatcher;
import ru.tellevan.android.beam.core.MTTPhoneMessageItem;
import ru.tellevan.android.beam.core.MTTPhoneMessageListener;
import ru.tellevan.android.beam.core.Maybe;
import ru.tellevan.android.beam.core.RegistrationStateEvent;
import ru.tellevan.android.beam.core.RegistrationStateListener;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventListener;
import ru.tellevan.android.beam.event.OnResumeListener;
import ru.tellevan.android.beam.library.R;
import ru.tellevan.android.beam.service.AudioState;
import ru.tellevan.android.beam.service.CallbackManager;
import ru.tellevan.android.beam.service.RegistrationListener;
import ru.tellevan.android.beam.sms.SMSManager;

/**
 *	Controls UI when on the phone,
 *	displays the 'in call' information
 *	in status bar and
 *	sets up ringtones
 */
public final class MTTPhoneService extends Service implements
        MTTPhoneManager.MTTPhoneServiceListener, MTTPhoneMessageDispatcher, MTTPhoneMessageListener, ChatEventDispatcher {
	
	/**
	 * Set in onCreate and cleared in onDestroy. instance() throws until onCreate has run, so code
	 * that may run earlier should check isReady() first.
	 */
	private static MTTPhoneService instance;
    private Handler mHandler = new Handler();
	private SMSManager manager;
	private KeepAliveReceiver keepAliveReceiver = new KeepAliveReceiver();
    private Vector<MTTPhoneMessageListener> listeners = new Vector<MTTPhoneMessageListener>();
    /**
     * Only a true event replays the last known connection state to connection listeners, so a
     * resumed screen sees the current state without waiting for a change.
     */
    private OnResumeListener onResumeListener = new OnResumeListener() {
        @Override
        public void onEventReceived(Boolean event) {
            if (event && currentConnectionData != null) {
                connectionDispatcher.dispatchEvent(new Event<ConnectionData>(currentConnectionData));
            }
        }
    };
	private Vector<ChatEventListener> chatListeners = new Vector<ChatEventListener>();
	private static boolean isOn = false;
	
	/**********************************************
	 *		NOTIFICATION-RELATED VARIABLES		  *
	 * ********************************************/	
	private static final String UI_CLASS = "ui_class";		// Key for preferences
	private static final String SERVICE_PREFERENCES = "Phone Service preferences";	// Name of the preferences file
	
	private ConnectionData currentConnectionData;
	private RegistrationStateListener registrationStateListener;
	private Class<?> uiClass;    /** Class of the UI activity to start */
    public static final int NEW_CHAT_MESSAGE_NOTIFICATION_ID = 2;
    public static final int INCALL_NOTIFICATION_ID = 3;
    public static final int MISSED_CALLS_NOTIFICATION_ID = 4;
	
	private NotificationManager mNotificationMgr; 		// Our notification manager object
	
	private MTTIncallTimer incallTimer;					// incall DisplayName/Timer in Status bar
	
	/**************************************************************
	 *		PARAMETERS AND VARIABLES FOR SCHEDULED PUBLISHING	  *
	 * ************************************************************/	
	private TimerTask mPublishTask = null;				// Task scheduled by mTimer 
    private Timer mTimer = new Timer("MTTPhone publish scheduler");	// Timer for scheduling tasks
	private String mUserName = "";	// To watch if user name is changed
	private String lUserName;
	private boolean mRegistrationState = false; // To watch if registration state is changed

    public static boolean isReady() {
        return instance != null;
    }
	
	// TODO: This object design is not nice: there is a phone service, there is a
	// phone manager, but one is not a manager of the other: they are just two
	// things with same interface... This instance call mess and instance fields
	// are hardly maintainable. Anyhow, we have to make a choice on who looks
	// after the phone engine: activity or service.
	// However for now I leave it as is.
	public static MTTPhoneService instance() {
		if (!isReady()) {
			throw new RuntimeException("MTTPhoneService not instantiated yet");
		}
		return instance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// SMSManager is created only when RECEIVE_SMS is granted; otherwise manager stays null.
		if (hasSMSReceivePermission(this)) { /* Important for the SMSManager to access the sms list */
			manager = new SMSManager(this);
		}
		// Called only for its side effect of writing default preferences; the returned object is
		// not kept.
		PhonePreferenceManager.getInstance(this); /** To create xml preferences from defaults */

		// The manager is started after instance is set, so its callbacks can already reach
		// instance(). uiClass is then read back from preferences because the service may be
		// recreated without setIntents being called again.
		MTTPhoneManager.createAndStart(this, this);
		/* Screen on and off are only delivered to receivers registered at run time */
		IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_ON);
		screen.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(keepAliveReceiver, screen);

		/* Restore UI class */
		uiClass = restoreUiClass();
		
		/* Get a link to the notification manager */
		mNotificationMgr = (NotificationManager) 
		              getSystemService(NOTIFICATION_SERVICE);
		
		/**************************************************/
		/*		INCALL TIMER							  */
		/**************************************************/
		incallTimer = new MTTIncallTimer(incallTimerCallback);
	}

    public OnResumeListener getOnResumeListener() {
        return onResumeListener;
    }
	
	/**
	 * Saves intents (assigned by main program) to start on <br>
	 * incoming calls and/or Status icon pressed <br>
	 * require requesting UI. As the whole service is an extended <br>
	 * broadcast listener, we are unable to start UI without an intent <br>
	 * passed to it, as we cannot start activities without a <br>
	 * FLAG_ACTIVITY_NEW_TASK flag  
	 * 
	 * @param		appToStartClass that will be started when the 
	 * 				status bar icon is pressed
	 * 
	 */
	public void setIntents(Class<?> appToStartClass) {
		// Save class
		String uiClassString = appToStartClass.getName();
		// Stored so the UI class survives service restarts. Reading it back at once runs it
		// through Class.forName, leaving uiClass null if the name does not resolve.
		storeUiClass(uiClassString);
		
		// Restore them to make sure that they can be used in this session
		uiClass = restoreUiClass();
	}

	public void setRegistrationStateListener(
			RegistrationStateListener registrationStateListener) {
		this.registrationStateListener = registrationStateListener;
	}

    public Context getActualContext() {
        return this;
    }

    public static boolean getRegistrationState() {
		return isOn;
	}
	
	@Override
    public IBinder onBind(Intent intent) { return null; }

	@Override
    public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(keepAliveReceiver);
		MTTPhoneManager.destroy(this);
		instance = null;
		isOn = false;
		mTimer.cancel();
		incallTimer.release();
		if (manager != null) {
			manager.unregister();
		}
	}
	
	/**
	 * Returns null when no name is stored (empty default) or when the stored name no longer
	 * resolves to a class.
	 */
	private Class<?> restoreUiClass() {
		Class<?> uiClass = null;
		String uiClassStringStored = getSharedPreferences(SERVICE_PREFERENCES, 
		                                Service.MODE_PRIVATE).
		                                getString(UI_CLASS, "");
		if (uiClassStringStored.length() > 0) try {
				uiClass = Class.forName(uiClassStringStored);
		} catch (ClassNotFoundException e) {
			// Class name stored is invalid,uiClass is null already
			e.printStackTrace();
		}
		return uiClass;
	}
	
	private void storeUiClass(String uiClassString) {
		// A null name leaves the stored value unchanged.
		if (uiClassString != null) {
			SharedPreferences prefs = getSharedPreferences(SERVICE_PREFERENCES, 
	                Service.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(UI_CLASS, uiClassString);
			// commit writes synchronously, so the restoreUiClass call that follows in setIntents
			// reads the new value.
			editor.commit();
		}
	}
	
	private CallbackManager getCallbackManager() {
		return CallbackManager.getInstance();
	}
	
	// Shortcuts for MTTPhoneServiceListener callbacks 
	// or same callbacks extended with our code.

	/**
	 * 
	 * State change callback interface 
	 * 
	 * */

	@Override
	public void onAudioStateChanged(AudioState state) {
		getCallbackManager().onAudioStateChanged(state);
	}

	@Override
	public void onDisplayStatus(String message) {
        saveAsLastStatusMessage(message);
		getCallbackManager().onDisplayStatus(message);
	}

    private boolean wifiConnection = true;

	/**
	 * Connection types 4, 8 and 16 select codec profile 1 and clear wifiConnection; any other
	 * value selects profile 0. wifiConnection starts true, so GlobalOn reports wifi if no type has
	 * arrived yet.
	 */
	public void onConnectionTypeReceived(int connection) {
        ru.tellevan.android.system.Log.d("CRI", "service received connection:" + connection);
	    getCallbackManager().onConnectionTypeReceived(connection);
        // Mobile connection types use the basic codecs profile
        if (connection == 4 ||
                connection == 8 ||
                connection == 16) {
            wifiConnection = false;
            CodecsProfile.activateMimesProfile(this, 1);
        } else {
            wifiConnection = true;
            CodecsProfile.activateMimesProfile(this, 0);
        }
    }

	@Override
    public void onGlobalStateChanged(GlobalState state) {
        // Only GlobalOn and GlobalOff are handled; other states leave currentConnectionData and
        // the status text unchanged. Only GlobalOn is forwarded to the callback manager.
        if (state == GlobalState.GlobalOn) {
            currentConnectionData = wifiConnection ? ConnectionData.wifi : ConnectionData.mobile;
            connectionDispatcher.dispatchEvent(new Event<ConnectionData>(currentConnectionData));
            onDisplayStatus(getString(R.string.connected_status));
            getCallbackManager().onGlobalStateChanged(state);
        } else if (state == GlobalState.GlobalOff) {
            currentConnectionData = ConnectionData.offline;
            connectionDispatcher.dispatchEvent(new Event<ConnectionData>(currentConnectionData));
            onDisplayStatus(getString(R.string.disconnected_status));
        }
    }

    private EventListener<MTTPhoneCall.State> callStateListener;

    public void setCallStateListener(EventListener<MTTPhoneCall.State> callStateListener) {
        this.callStateListener = callStateListener;
    }

    private ConnectionDispatcher connectionDispatcher = new ConnectionDispatcher();

    /**
     * The current state is dispatched right after adding, so a new listener does not wait for the
     * next change. Nothing is dispatched before the first GlobalOn or GlobalOff.
     */
    public void setConnectionListener(ConnectionListener listener) {
        connectionDispatcher.addEventListener(listener);
        if (currentConnectionData != null) {
            connectionDispatcher.dispatchEvent(new Event<ConnectionData>(currentConnectionData));
        }
    }

    /**
     * Stores the status only when it differs from the last one. It is skipped while no
     * MTTPhoneManager instance exists.
     */
    private void saveAsLastStatusMessage(String message) {
        MTTPhoneManager mgr = MTTPhoneManager.getInstance();
        if (mgr != null) {
            String lst = mgr.getLastLcStatusMessage();
            if (lst == null || !lst.equals(message)) {
                mgr.setLastLcStatusMessage(message);
            }
        }
    }

	/**
	 * 
	 * Starts a scheduled task to periodically publish presence information. 
	 * A positive integer value of period time is 
	 * expected as an argument.
	 * 
	 * */
	public void startPresencePublishTask(final int refreshPeriod) {
		// The previous task is cancelled first, so at most one publish task is scheduled on
		// mTimer.
		cancelPublishTask();
		mPublishTask = new TimerTask() {
			@Override
			public void run() {
				final Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
				if (mcMaybe.hasValue()) {
					// Re-publishes the current presence info unchanged on every period.
					mcMaybe.getValue().setPresenceInfo(0, null, mcMaybe.getValue().getPresenceInfo(), true);
				} else {
					// The task stops itself once the core is gone; mPublishTask still refers to it
					// until cancelPublishTask runs.
					cancel();
				}
			}
		};
		// First run is immediate (delay 0), then every refreshPeriod ms. scheduleAtFixedRate
		// throws IllegalArgumentException for a period of 0 or less.
		mTimer.scheduleAtFixedRate(mPublishTask, 0, refreshPeriod); 		
	}
	/*
	 * 	stopping the existing publishing task
	 */
	public void cancelPublishTask() {
		if (null != mPublishTask) {
			mPublishTask.cancel();
			mPublishTask = null;
		}
	}
    private List<RegistrationListener> registrationListeners = new ArrayList<RegistrationListener>();

    /**
	 *
	 *  Change of registration state.
	 *  
	 **/
	@Override
	public void onRegistrationStateChanged(RegistrationState state, String message) {
		boolean isRegistered = true;
		// Publishing is cancelled on every registration change and restarted only on
		// RegistrationOk when the proxy domain matches.
		cancelPublishTask();
		final Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
		
		if (mcMaybe.hasValue()) {
			if ((RegistrationState.RegistrationOk == state)
					&& isRegistered) {
				lUserName = PreferenceManager.getDefaultSharedPreferences(this)
			    		.getString(getString(R.string.pref_username_key), null);
            // The domain check is case-insensitive. 30*1000 = 30000 ms, so presence is published
            // every 30 s.
            if (mcMaybe.getValue().getDefaultProxyConfig().getDomain().equalsIgnoreCase("sipdomain.example")) {
				startPresencePublishTask(30*1000); /*publish for each 30 secs*/
				if (null == lUserName) {
					lUserName = "";
				}
				// Subscribes are resent only when the user name changed (compared ignoring case,
				// null taken as "") or the previous registration was not OK. Repeated
				// RegistrationOk for the same user does not resend them.
				if (!mUserName.equalsIgnoreCase(lUserName) || !mRegistrationState) {
					/*
					 * send/update subscribes for buddies from contact list OF NEW'S APP USER 
					 */
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							final Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
							if (mcMaybe.hasValue()) {
								mcMaybe.getValue().sendSubscribes();
							}
						}
					});
					mUserName = lUserName;
				}
            }
				// Set on any RegistrationOk while a core exists, whatever the domain.
				mRegistrationState = true;
			} else {
				mRegistrationState = false;
			}
		} else {
			mRegistrationState = false;
		}
		isOn = mRegistrationState;
			
	    // Listeners hear only the final outcomes Ok and Failed; other states only update
	    // mRegistrationState. The Runnable reads mRegistrationState when it runs, not when it is
	    // posted.
	    if ((RegistrationState.RegistrationOk == state)
	    		|| (RegistrationState.RegistrationFailed == state)) {
		    mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (registrationStateListener != null) {
						 registrationStateListener
						    .onRegistrationStateEvent(new RegistrationStateEvent(state));
					  }
	                if (registrationListeners != null && registrationListeners.size()>0) {
	                    for (RegistrationListener listener: registrationListeners) {
	                        listener.onRegistration(mRegistrationState);
	                    }
	                }
				}
            });
		}
	}

    /**
     * Resets the collector and removes the missed-calls notification together.
     */
    public void dropMissedCalls() {
        missedCallsCollector.dropMissedCalls();
        mNotificationMgr.cancel(MISSED_CALLS_NOTIFICATION_ID);
    }

	@Override
	public void onCallStateChanged(MTTPhoneCall call, final State state, String message) {
        // The collector sees every state before the count is checked, so the count includes the
        // call that is ending now.
        missedCallsCollector.onNewCallState(call, state);
		// On each end or error while the count is above 0, the notification is posted again under
		// the same ID and replaces the previous one.
		if ((state == State.CallEnd || state == State.Error) && missedCallsCollector.getMissedCallsCount() > 0 ) {
			String ticker = getString(R.string.beam_missed_call_ticker);
			String title = missedCallsCollector.getNotificationTitle(this);
			String text = missedCallsCollector.getNotificationText(this);
			
			mNotificationMgr.notify(MISSED_CALLS_NOTIFICATION_ID,
					MTTPhoneServiceNotification.
					getMissedCallsNotification(uiClass, this, ticker, title, text, R.drawable.beam_notification_incall, MISSED_CALLS_NOTIFICATION_ID));
		}

        if (callStateListener != null) {
            callStateListener.onEventReceived(new Event<State>(state));
        }

		// We are so near to incall
        if (state == State.IncomingReceived) {
	
        	// Does nothing while uiClass is null.
        	openUIAttempt(); // opens activity immediately
        
        } else if (state == State.StreamsRunning) {
        	// We are definitely incall now. 
        }
        
		// start timer if we are in the incall state
		if(state == State.Connected){
				// The in-call timer shows the remote user's display name. It starts on Connected
				// and stops on Error or CallEnd.
				String login = call.getRemoteAddress().getUserName();
				String displayName = BeamNumberManager.getBeamDisplayName(this,login);
				incallTimer.start(displayName);
		}
		
		//stop timer if call is finished
		if( state==State.Error || state==State.CallEnd ) 
			incallTimer.stop();

        // The callback manager is told last, after the service's own handling.
        getCallbackManager().onCallStateChanged(call, state, message);

    }

    public MissedCallsCollector missedCallsCollector = new MissedCallsCollector();
    
    private void openUIAttempt(){
        if(uiClass != null) {
        	openUI(uiClass, this);
	    }
    }

    private static void openUI(Class<?> uiClass, Context context){
    	// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context.
    	Intent uiIntent = new Intent(context, uiClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (uiIntent != null) {
            context.startActivity(uiIntent);
        }
    }

    @Override
	public void onRingerPlayerCreated(MediaPlayer ringerPlayer) {
		// If setDataSource fails, the error is logged and the player is left without a data
		// source.
		Uri defaultRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		try {
			ringerPlayer.setDataSource(getApplicationContext(), defaultRingtone);
		} catch (IOException e) {
			ru.tellevan.android.system.Log.e(e, "cannot set ringtone");
		}
	}

	/**********************************************************************************************
	 * 			Callback for the incoming messages
	 *********************************************************************************************/
	@Override
	public void onTextReceived(final MTTPhoneCore lc, final MTTPhoneChatRoom room,
	                           final MTTPhoneAddress from, final String messageAsText) {
		// Order: callback manager, message listeners, chat listeners, then the notification.
		getCallbackManager().onTextReceived(lc, room, from, messageAsText);
		MTTPhoneMessage message = getIncomingChatMessage(from.asStringUriOnly(), messageAsText);

        onMTTPhoneMessage(message, this);

        // Only the "message" field reaches the chat event; it is null when the raw text lacks that
        // field.
        Message messageDate = new Message(messageAsText);
        ChatEvent event = new ChatEvent(91, from.asStringUriOnly(), true, messageDate.getText());
        onChatEvent(event);

		androidLog("service got message");

        // Notifying is skipped while the UI reports itself active. Sound and vibration still
        // happen when there is no UI class; only the notification itself needs uiClass.
        if (uiActiveCallback != null && uiActiveCallback.uiIsActive())
            androidLog("service thinks that notification is not needed");
        else {
			// Notify on new messages only if there is an associated UI
			// to send user to. Without UI to enter a closed app is pointless

			if(mNotificationMgr != null && uiClass != null){
				// Display notification
				String login = from.getUserName();
				mNotificationMgr.notify(NEW_CHAT_MESSAGE_NOTIFICATION_ID,
						MTTPhoneServiceNotification.newChatMessageNotification(uiClass, this, login, message.getMessage()));
			}
			playNotificationSound();
			vibrate();
			androidLog("service attempted to show a notification and play a sound");
		}

	}
	
	private void vibrate() {
		// Vibrate
		Vibrator vib;
		vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Vibrates for 100 ms.
		vib.vibrate(100);
	}

	private UIActiveCallback uiActiveCallback;

    public void setUIActiveCallback(UIActiveCallback uiActiveCallback) {
        this.uiActiveCallback = uiActiveCallback;
    }

    private void androidLog(String str) {
        Log.d("CRI", str);
    }

    private void onChatEvent(ChatEvent event) {
        for (ChatEventListener listener: chatListeners) {
            listener.onChatEvent(event);
        }
    }

    private MTTPhoneMessage getIncomingChatMessage(final String from, final String messageAsText) {
		MTTPhoneMessage message = MTTPhoneMessageItem.newMTTPhoneMessageFromString(from, messageAsText);
		return message;
	}

	@Override
	public void notifyPresenceReceived(MTTPhoneCore lc, MTTPhoneFriend lf) {
		getCallbackManager().notifyPresenceReceived(lc, lf);
	}
	

    public void playNotificationSound() {
		// default notification sound
		Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// getDefaultUri may return null when no default notification sound is set; playback is
		// then skipped.
		if (notificationUri != null) {
			Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notificationUri);
			r.play();
		}
	}

    @Override
    public void addMTTPhoneMessageListener(MTTPhoneMessageListener listener) {
        // Duplicates are ignored.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

	@Override
    public void onMTTPhoneMessage(MTTPhoneMessage message, Context context) {
	    for (MTTPhoneMessageListener listener: listeners) {
	    	// Null entries are skipped.
	    	if(listener!=null)
	    		listener.onMTTPhoneMessage(message, context);
	    }
    }
    
    /**
     * Same as above, with this service as the context.
     */
    public void onMTTPhoneMessage(MTTPhoneMessage message) {
	    for (MTTPhoneMessageListener listener: listeners) {
	    	if(listener!=null)
	    		listener.onMTTPhoneMessage(message, this);
	    }
    }

    @Override
    public void removeMTTPhoneMessageListener(MTTPhoneMessageListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    private boolean hasSMSReceivePermission(Context context) {
        String permission = "android.permission.RECEIVE_SMS";
        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void addChatEventListener(ChatEventListener listener) {
        // Unlike the other listener lists, duplicates are not filtered here, so a listener added
        // twice receives each event twice.
        chatListeners.add(listener);
    }

    @Override
    public void removeChatEventListener(ChatEventListener listener) {
        if (chatListeners.contains(listener)) {
            chatListeners.remove(listener);
        }
    }

    public void addRegistrationListener(RegistrationListener listener) {
        if (!registrationListeners.contains(listener)) {
            registrationListeners.add(listener);
        }
    }

    public void removeRegistrationListener(RegistrationListener listener) {
        if (registrationListeners.contains(listener)) {
            registrationListeners.remove(listener);
        }
    }

    /**
     * Created during field initialisation but reads the static instance, so it must fire only
     * after onCreate has set it.
     */
    private MTTIncallTimerCallback incallTimerCallback = new MTTIncallTimerCallback() {

        @Override
        public void onNewTime(String title, String time) {
            // Each tick posts under the same ID and replaces the previous in-call notification.
            // The update is skipped without a UI class.
            Log.d("CRI", "notification timer:" + time);
            /********************************************************************/
            /*		If we have a notification manager and a UI class			*/
            /*			then update the DisplayName/Timer notification			*/
            /********************************************************************/
            if (null != mNotificationMgr && null != uiClass) {
				/*	Update notification to be displayed */
                String ticker = MTTPhoneService.instance.getString(R.string.beam_incall_notification_ticker);
                mNotificationMgr.notify(INCALL_NOTIFICATION_ID,
                        MTTPhoneServiceNotification.
                                getIncallNotification(uiClass, MTTPhoneService.instance, ticker, title, time, R.drawable.beam_notification_incall, INCALL_NOTIFICATION_ID));
            }
        }

        @Override
        public void onTimerCancel() {
            Log.d("CRI", "notification timer cancelled");
            // Cancelling does not need a UI class, so the notification is removed even if uiClass
            // was lost.
            if (null != mNotificationMgr) {
                /* Remove the DisplayName/Timer notification */
                mNotificationMgr.cancel(INCALL_NOTIFICATION_ID);
            }
        }
    };

}
