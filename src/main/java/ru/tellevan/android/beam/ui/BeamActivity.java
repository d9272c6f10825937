/*
 * Main activity that builds the app's UI managers, wires them together through event nodes and
 * turns lifecycle callbacks, keys and intents into events. onCreate creates the managers and
 * registers this activity's listeners and dispatchers on its own node. It then passes every
 * container to EventUtils.connectEventNodes, and only after that starts start-up and iapManager
 * setup, before handling the intent that launched it. Resume and pause dispatch a Boolean resume
 * event and register or release the proximity sensor and the volume manager. dimScreen pairs
 * dimming of baseFrame with disabling the keyguard and holding a wake lock, and isDimmed reads
 * that lock.
 */
package ru.tellevan.android.beam.ui;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import ru.tellevan.android.beam.AddOrEditContact;
import ru.tellevan.android.beam.MTTPhoneService;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.TelephoneNumber;
import ru.tellevan.android.beam.analytics.BeamAnalytics;
import ru.tellevan.android.beam.call.BeamCallChoreograph;
import ru.tellevan.android.beam.call.BeamCallManager;
import ru.tellevan.android.beam.call.CallInterrupterManager;
import ru.tellevan.android.beam.call.InterruptedCallDialog;
import ru.tellevan.android.beam.call.ProximitySensor;
import ru.tellevan.android.beam.core.MTTPhoneMessage;
import ru.tellevan.android.beam.core.MTTUri;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventDispatcher;
import ru.tellevan.android.beam.event.EventListener;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.OnResumeDispatcher;
import ru.tellevan.android.beam.event.OnResumeListener;
import ru.tellevan.android.beam.fragments.HeaderFragment;
import ru.tellevan.android.beam.fragments.balance.IapManager;
import ru.tellevan.android.beam.fragments.call.CallVolumeManager;
import ru.tellevan.android.beam.fragments.contacts.ContactsSyncInitiator;
import ru.tellevan.android.beam.fragments.settings.WiFiSwitchManager;
import ru.tellevan.android.beam.fragments.tabs.TabsFragment;
import ru.tellevan.android.beam.json.getRateTariff.BeamTariffCache;
import ru.tellevan.android.beam.system.OnlineStatusDispatcher;
import ru.tellevan.android.beam.system.StartUpManager;
import ru.tellevan.android.beam.system.StatusRepeater;
import ru.tellevan.android.beam.ui.events.ApplicationState;
import ru.tellevan.android.beam.ui.events.ApplicationStateListener;
import ru.tellevan.android.beam.ui.events.BackButtonDispatcher;
import ru.tellevan.android.beam.ui.events.BeamMessageListener;
import ru.tellevan.android.beam.ui.events.CallRequestData;
import ru.tellevan.android.beam.ui.events.CallRequestDispatcher;
import ru.tellevan.android.beam.ui.events.ChatStartDispatcher;
import ru.tellevan.android.beam.ui.events.EventUtils;
import ru.tellevan.android.beam.ui.events.ExitEventListener;
import ru.tellevan.android.beam.ui.events.InterconnectedEventNode;
import ru.tellevan.android.beam.ui.events.PhoneEventData;
import ru.tellevan.android.beam.ui.events.PhoneEventListener;
import ru.tellevan.android.beam.ui.events.ShowBeamFragmentEventDispatcher;
import ru.tellevan.android.beam.ui.events.ShowMenuDispatcher;
import ru.tellevan.android.beam.userpics.UserpicLoader;
import ru.tellevan.android.beam.version.BeamVersionManager;

/**
 * The activity class for Beam. Handles Beam's event logic and creates a number
 * of managers serving various aspects of beam's ui business.
 */
public class BeamActivity extends FragmentActivity implements EventNodeContainer, ScreenDimmer {
    private BeamFragmentReplacer beamFragmentReplacer;
    private OverlayFragmentReplacer overlayFragmentReplacer;
    private TabsFragment tabButtons;
    private HeaderFragment headerFragment;
    /**
     * Fragment id dispatched once in onCreate as the first fragment to show.
     */
    private final int FIRST_FRAGMENT = 3;
    private BalanceRequestManager balanceRequestManager;
    private BeamNumberRequestManager numberRequestManager;
    private BeamCallManager beamCallManager;
    private StartUpManager startUpManager;
    private BeamCallChoreograph beamCallDriver;
    private BeamTariffCache beamTariffCache;
    private ProximitySensor proximitySensor;
    private CallVolumeManager volumeManager;
    private BeamVersionManager versionManager;
    private IapManager iapManager;
    private ContactsSyncInitiator contactsInitiator;
    /**
     * Root layout found in onCreate; both it and its menu are event node containers, and dimScreen
     * forwards dimming to it.
     */
    private MenuContentLayout baseFrame;
    private int width;
    private int height;
    /**
     * Pixel width read from a dimension resource and passed to baseFrame.setup with the display
     * width and height.
     */
    private int maxMenuWidth;
    private ProximityScreenManager proximityScreenManager;
    private PowerManager.WakeLock proximityWakeLock;
    /**
     * Level flag given to newWakeLock for the lock that dimScreen acquires and releases.
     */
    private static final int PROXIMITY_WAKE_LOCK = 32;
    /**
     * Created at construction, so it exists for the launch intent in onCreate and for every later
     * onNewIntent.
     */
    private BeamIntentManager intentManager = new BeamIntentManager();
    private WiFiSwitchManager wifiSwitchManager;
    private UserpicLoader userpicLoader;
    /**
     * Shown for call intents that CallInterrupterManager marks as intended for receiving.
     */
    private InterruptedCallDialog interruptedCallDialog;
    // The same lock has to be used to re-enable the keyguard it disabled
    private KeyguardManager.KeyguardLock keyguardLock;

    @Override
    public void onSaveInstanceState(Bundle out){
        // Adds a marker entry only when the bundle is empty, so super.onSaveInstanceState never
        // gets an empty bundle; existing entries stay as they are.
        if (out.isEmpty()){
            out.putBoolean("bug:fix", true);
        }
        super.onSaveInstanceState(out);
    }

    /**
     * Intent action accepted alongside Intent.ACTION_CALL as an outgoing call intent.
     */
    private final String CALL_PRIVILEGED = "android.intent.action.CALL_PRIVILEGED";

    /**
     * Handles default fragment initialization and setup the UI elements. Also
     * listens to a series of events and initializes a number of managers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beam_main);
        // Together these flags let the window appear over the lock screen and dismiss the
        // keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        Resources resources = getResources();
        Handler handler = new Handler();
        FragmentManager manager = super.getSupportFragmentManager();
        baseFrame = (MenuContentLayout) findViewById(R.id.beam_main);
        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Created once here and kept for the activity's lifetime; dimScreen acquires and releases
        // it.
        proximityWakeLock = mgr.newWakeLock(PROXIMITY_WAKE_LOCK, "Beam");
        // Gets its own Handler, created on the thread running onCreate, so balance tasks are
        // started from that thread.
        balanceRequestManager = new BalanceRequestManager(new Handler());
        numberRequestManager = new BeamNumberRequestManager(this);
        beamCallManager = new BeamCallManager((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        beamCallDriver = new BeamCallChoreograph(resources, manager, this);
        beamTariffCache = new BeamTariffCache(this);
        proximitySensor = new ProximitySensor(this);
        volumeManager = new CallVolumeManager(this);
        versionManager = new BeamVersionManager(this, handler);
        iapManager = new IapManager(manager);
        contactsInitiator = new ContactsSyncInitiator(this, this.getSupportLoaderManager());
        wifiSwitchManager = new WiFiSwitchManager(this);
        userpicLoader = new UserpicLoader(this, R.dimen.avatar_picture_side);
        interruptedCallDialog = new InterruptedCallDialog(this);

        LayoutInflater inflater = getLayoutInflater();

        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();

        maxMenuWidth = getResources().getDimensionPixelSize(R.dimen.left_menu_width);

        // Width and height are the display size in pixels at creation time.
        baseFrame.setup(inflater, width, height, handler, maxMenuWidth);
        proximityScreenManager = new ProximityScreenManager(this, this);

        headerFragment = (HeaderFragment) manager.findFragmentById(R.id.header);

        // Both replacers get a container id, its view, the fragment manager and the shared
        // handler; one swaps the main content and the other the overlay.
        beamFragmentReplacer = new BeamFragmentReplacer(R.id.content, findViewById(R.id.content), manager, this, handler); 
        overlayFragmentReplacer = new OverlayFragmentReplacer(R.id.content_overlay, findViewById(R.id.content_overlay), manager, this, handler);

        tabButtons = (TabsFragment)manager.findFragmentById(R.id.tabs);

        // Requests the first fragment before the nodes are linked below.
        beamFragmentEventDispatcher.dispatchEvent(new Event<Integer>(FIRST_FRAGMENT));

        // Field initializers run before onCreate, so these listener and dispatcher fields,
        // declared further down, are already set here.
        List<EventListener<?>> eventListeners = new ArrayList<EventListener<?>>();
        eventListeners.add(phoneEventListener);
        eventListeners.add(exitEventListener);
        eventListeners.add(applicationStateListener);
        eventListeners.add(onResumeListener);
        eventListeners.add(messageListener);

        List<EventDispatcher<?>> eventDispatchers = new ArrayList<EventDispatcher<?>>();
        eventDispatchers.add(beamFragmentEventDispatcher);
        eventDispatchers.add(phoneEventDispatcher);
        eventDispatchers.add(backButtonDispatcher);
        eventDispatchers.add(menuDispatcher);
        eventDispatchers.add(onlineStatusDispatcher);
        eventDispatchers.add(onResumeDispatcher);
        eventDispatchers.add(proximitySensor);
        eventDispatchers.add(chatStartDispatcher);

        // These listeners and dispatchers join this activity's own node, which is then linked with
        // the others through the container list.
        eventNode.addEventListeners(eventListeners);
        eventNode.addEventDispatchers(eventDispatchers);

        startUpManager = new StartUpManager(this, handler);

        // Collects every component that owns an event node, this activity included; a component
        // left out of this list has its node left out of connectEventNodes.
        List<EventNodeContainer> containers = new ArrayList<EventNodeContainer>();
        containers.add(this);
        containers.add(startUpManager);
        containers.add(baseFrame);
        containers.add(baseFrame.getMenu());
        containers.add(tabButtons);
        containers.add(balanceRequestManager);
        containers.add(beamFragmentReplacer);
        containers.add(overlayFragmentReplacer);
        containers.add(headerFragment);
        containers.add(numberRequestManager);
        containers.add(beamCallManager);
        containers.add(beamCallDriver);
        containers.add(statusRepeater);
        containers.add(beamTariffCache);
        containers.add(proximityScreenManager);
        containers.add(iapManager);
        containers.add(volumeManager);
        containers.add(versionManager);
        containers.add(contactsInitiator);
        containers.add(intentManager);
        containers.add(wifiSwitchManager);
        containers.add(userpicLoader);
        containers.add(interruptedCallDialog);
        EventUtils.connectEventNodes(containers);

        // Start-up and iapManager setup run only after all nodes are connected.
        startUpManager.start(this);

        iapManager.startSetup(this);

        // Handles a call or notification intent that launched the activity. Later ones arrive
        // through onNewIntent.
        intentManager.onNewIntent(getIntent());
        // Handles the launching intent immediately, while later intents go through onNewIntent and
        // a posted runnable.
        onNewOutgoingCallIntenet(getIntent());
    }

    /**
     * Set when a contact edit is launched and cleared on the next resume, so repeated 900714
     * events start at most one edit until the activity resumes.
     */
    private boolean phoneEditRequested = false;

    private void addOrEditPhone(String number) {
        AddOrEditContact.addOrEditContactByNumber(this, number);
    }

    /**
     * Tracks the last Boolean from the resume events that onResume and onPause dispatch; isResumed
     * reports that value.
     */
    private OnResumeListener onResumeListener = new OnResumeListener() {
        private boolean resumed = false;

        @Override
        public void onEventReceived(Event<Boolean> event) {
            resumed = event.getData().booleanValue();
            // A resume after the contact editor returns clears the flag, allowing the next edit
            // request.
            if(resumed && phoneEditRequested) {
                phoneEditRequested = false;
            }
        }

        @Override
        public boolean isResumed() {
            return resumed;
        }

    };

    /**
     * Reacts to phone events by type: 900714 opens add-or-edit contact for the number, 900716 asks
     * for the INFO_HISTORY_FRAGMENT_ID fragment, and any other type is ignored.
     */
    private PhoneEventListener phoneEventListener = new PhoneEventListener() {
        @Override
        public void onEventReceived(Event<PhoneEventData> event) {
            PhoneEventData ev = event.getData();
            int type = ev.getType();
            // The number is normalised with TelephoneNumber.uniform before either action uses it.
            final String phone = TelephoneNumber.uniform(ev.getPhone());

            switch (type) {
            case 900714:
                if (!phoneEditRequested) {
                    phoneEditRequested = true;
                    addOrEditPhone(phone);
                }
                break;
            case 900716:
                beamFragmentEventDispatcher.dispatchEvent(new Event<Integer>(BeamFragmentReplacer.INFO_HISTORY_FRAGMENT_ID));
                break;
            default:
                break;
            }
        }
    };

    private ShowBeamFragmentEventDispatcher beamFragmentEventDispatcher = new ShowBeamFragmentEventDispatcher();
    
    private CallRequestDispatcher phoneEventDispatcher = new CallRequestDispatcher();
    
    private BackButtonDispatcher backButtonDispatcher = new BackButtonDispatcher();

    private ShowMenuDispatcher menuDispatcher = new ShowMenuDispatcher();

    private ChatStartDispatcher chatStartDispatcher = new ChatStartDispatcher();

    private BeamMessageListener messageListener = new BeamMessageListener() {
        @Override
        public void onEventReceived(Event<MTTPhoneMessage> event) {
            // Reports analytics only when the sender login taken from the message URI equals
            // "Beam." exactly.
            if(MTTUri.getLogin(event.getData().getUri()).equals("Beam.")) {
                reportCodeSMSReceived();
            }
        }
    };

    private void reportCodeSMSReceived() {
        BeamAnalytics.reportSMSReceived(this);
    }

    private ExitEventListener exitEventListener = new ExitEventListener() {
        @Override
        public void onEventReceived(Event<Boolean> event) {
            // The Boolean decides whether the phone service is stopped before the activity
            // finishes.
            exit(event.getData().booleanValue());
        }
    };

    /**
     * Node returned by getEventNode; listeners and dispatchers from onCreate are added to it.
     */
    private EventNode eventNode = new InterconnectedEventNode();

    private OnlineStatusDispatcher onlineStatusDispatcher = new OnlineStatusDispatcher();

    /**
     * Logs every state and subscribes the online status dispatcher once the service reports
     * SERVICE_ONLINE_REGISTERED_MODE; onDestroy unsubscribes it.
     */
    private ApplicationStateListener applicationStateListener = new ApplicationStateListener() {
        @Override
        public void onEventReceived(Event<ApplicationState> event) {
            Log.d("CRI", "activity got state:"+event.getData().getType());
            if (event.getData() == ApplicationState.SERVICE_ONLINE_REGISTERED_MODE) {
                onlineStatusDispatcher.subscribeToService();
            }
        }
    };
    
    private OnResumeDispatcher onResumeDispatcher = new OnResumeDispatcher();

    /**
     * Used only as an event node container linked in onCreate.
     */
    private StatusRepeater statusRepeater  = new StatusRepeater();

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop so the tracker sees each visible period.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    public void exit(boolean stopService) {
        if (stopService) {
            // The service is stopped by class, with an ACTION_MAIN intent aimed at
            // MTTPhoneService.
            stopService(new Intent(Intent.ACTION_MAIN).setClass(this, MTTPhoneService.class));
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Menu return true and are not passed to super.onKeyDown, so their default
        // handling is replaced by a dispatched event with null data. Volume keys only adjust the
        // call volume and return false, like every other key.
        boolean res = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backButtonDispatcher.dispatchEvent(new Event<>(null));
            res = true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            menuDispatcher.dispatchEvent(new Event<>(null));
            res = true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            volumeManager.decreaseVolume();
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            volumeManager.increaseVolume();
        }
        return res;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: listeners see resumed = false, and the sensor and volume handling are
        // released until the next resume.
        onResumeDispatcher.dispatchEvent(new Event<Boolean>(false));
        proximitySensor.unregister();
        volumeManager.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleans up what onCreate set up: the iapManager helper and the online status
        // subscription.
        iapManager.destroyHelper();
        onlineStatusDispatcher.unsubscribeFromService();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // iapManager gets first claim on every result; only results it does not handle reach the
        // superclass.
        boolean processed = iapManager.handleActivityResult(requestCode, resultCode, data);
        if(!processed) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onNewOutgoingCallIntenet(Intent intent) {
        String action = intent.getAction();
        boolean isCallIntent = false;
        // A null action counts as no call intent.
        if(action != null) {
            isCallIntent = action.equals(Intent.ACTION_CALL) || action.equals(CALL_PRIVILEGED);
        }
        if(isCallIntent) {
            Uri uri = intent.getData();
            String number = TelephoneNumber.newUniformFromUri(uri);
            // A number that normalises to an empty string is ignored.
            if(number.length() > 0) {
                if(CallInterrupterManager.isCallIntentForReceive(intent)) {
                    interruptedCallDialog.showDialog(number);
                } else {
                    // The normalised number fills both number fields of the request, with type
                    // 17195, unlike 17194 used for a pending incoming call in onResume.
                    CallRequestData phoneEventData = new CallRequestData(number, number, 17195);
                    phoneEventDispatcher.dispatchEvent(new Event<CallRequestData>(phoneEventData));
                }
            }
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // The intent manager receives every new intent, and call intents are also handled below,
        // once the activity has resumed: it is paused while it gets the intent.
        super.onNewIntent(intent);
        intentManager.onNewIntent(intent);
        // The Handler is created on the thread calling onNewIntent, so the call handling runs
        // later on that same thread.
        new Handler().post(new Runnable() {
            public void run() {
                onNewOutgoingCallIntenet(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the service is ready and an incoming call is still pending, it is re-announced as a
        // call request; a null remote number skips it.
        if(MTTPhoneService.isReady() && BeamCallManager.isIncomingCallPending()) {
            String number = BeamCallManager.getRemoteNumber();
            if (number != null) {
                CallRequestData phoneData = new CallRequestData(number, number, 17194);
                phoneEventDispatcher.dispatchEvent(new Event<CallRequestData>(phoneData));
            }
        }
        // Dispatched before intentManager.afterResumeEvent, so resume listeners already see
        // resumed = true.
        onResumeDispatcher.dispatchEvent(new Event<Boolean>(true));
        intentManager.afterResumeEvent(this);
        proximitySensor.register();
        volumeManager.onResume(this);
    }

    @Override
    public EventNode getEventNode() {
        return eventNode;
    }

    /**
     * Depending on parameter it disables touch events on specified frame and
     * tells proximity sensor to turn on/off screen on proximity business
     */
    @Override
    public void dimScreen(boolean disable) {
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        final String LOCK_DESCRIPTION = "keyguard";
        // The lock is created lazily once and kept in the field, so later calls reenable the same
        // lock they disabled.
        if (keyguardLock == null) {
            keyguardLock = km.newKeyguardLock(LOCK_DESCRIPTION);
        }
        final KeyguardManager.KeyguardLock klNoLockNew = keyguardLock;
        // baseFrame may be unset if this runs before onCreate has found it.
        if (baseFrame != null) {
            baseFrame.dimScreen(disable);
        }
        if (disable) {
            klNoLockNew.disableKeyguard();
            // Wake locks are reference counted by default, so the isHeld checks keep acquire and
            // release paired one to one; repeated calls with the same argument change nothing.
            if (!proximityWakeLock.isHeld()) {
                proximityWakeLock.acquire();
            }
        } else {
            klNoLockNew.reenableKeyguard();
            if (proximityWakeLock.isHeld()) {
                proximityWakeLock.release();
            }
        }
    }

    /**
     * Simply tells if the screen in dimmed mode.
     */
    @Override
    public boolean isDimmed() {
        // Dimmed means the wake lock from dimScreen is currently held; a null lock reads as not
        // dimmed.
        return this.proximityWakeLock != null && this.proximityWakeLock.isHeld();
    }
}
