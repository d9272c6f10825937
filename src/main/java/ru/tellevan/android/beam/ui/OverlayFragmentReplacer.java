/*
 * Manages one overlay slot holding a splash, a call and a hello-page fragment keyed by id, and
 * picks which one shows from events on its event node. The state, resume and exit listeners choose
 * a target id and post it back through the show-overlay dispatcher on the UI thread, where
 * showFragmentListener calls setFragmentVisible; -1 is sent when the overlay should be hidden.
 * Requests are acted on only while resumed, and each switch also dispatches any header settings
 * stored for that id. Each fragment's event node is joined to this one at construction.
 */
package ru.tellevan.android.beam.ui;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.tellevan.android.beam.BeamPreferenceManager;
import ru.tellevan.android.beam.FragmentReplacer;
import ru.tellevan.android.beam.Operation;
import ru.tellevan.android.beam.call.BeamCallManager;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventListener;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.OnResumeListener;
import ru.tellevan.android.beam.event.SimpleEventDispatcher;
import ru.tellevan.android.beam.fragments.SplashFragment;
import ru.tellevan.android.beam.fragments.call.CallFragment;
import ru.tellevan.android.beam.fragments.hellopage.HelloPageFragment;
import ru.tellevan.android.beam.ui.events.ApplicationState;
import ru.tellevan.android.beam.ui.events.ApplicationStateListener;
import ru.tellevan.android.beam.ui.events.BalanceData;
import ru.tellevan.android.beam.ui.events.EventUtils;
import ru.tellevan.android.beam.ui.events.ExitEventListener;
import ru.tellevan.android.beam.ui.events.HeaderSetupEventData;
import ru.tellevan.android.beam.ui.events.HeaderSetupEventDispatcher;
import ru.tellevan.android.beam.ui.events.InterconnectedEventNode;
import ru.tellevan.android.beam.ui.events.PhoneEventData;
import ru.tellevan.android.beam.ui.events.PhoneEventDataDispatcher;
import ru.tellevan.android.beam.ui.events.ShowOverlayFragmentEventDispatcher;
import ru.tellevan.android.beam.ui.events.ShowOverlayFragmentEventListener;

public class OverlayFragmentReplacer extends FragmentReplacer implements EventNodeContainer
{
	/**
	 * These ids are the keys of the map handed to the superclass and the values carried by
	 * show-overlay events.
	 */
	public static final int HELLO_PAGE_FRAGMENT_ID = 10;
	public static final int SPLASH_FRAGMENT_ID = 11;
	public static final int CALL_FRAGMENT_ID = 13;

	private EventNode eventNode = new InterconnectedEventNode();
	
	/**
	 * Offline forces the splash. Registered hides only a showing splash. Unregistered acts only
	 * while not exiting and resumed.
	 */
	private ApplicationStateListener applicationStateListener = new ApplicationStateListener()
	{
		@Override
		public void onEventReceived(Event<ApplicationState> e) {
			ApplicationState state = e.getData();
			if(state == ApplicationState.SERVICE_OFFLINE_MODE) {
				// service is offline, keep the splash shown
				showOverlayFragmentOnUiThread(SPLASH_FRAGMENT_ID);
			} else if(state == ApplicationState.SERVICE_ONLINE_REGISTERED_MODE) {
				// Checking for the splash first means a call or hello-page overlay is left in
				// place.
				if(getCurrentFragmentId() == SPLASH_FRAGMENT_ID) {
					// service started, so hide the overlay
					showOverlayFragmentOnUiThread(-1);
				}
			} else if(state == ApplicationState.SERVICE_ONLINE_UNREGISTERED_MODE && !serviceBeingStopped && onResumeListener.isResumed()) {
				int currentFragmentId = getCurrentFragmentId();
				// A first launch with no recorded login moves from the splash to the hello page;
				// otherwise the splash is simply hidden.
				if(!BeamPreferenceManager.isLoginAttempted(activity)
					&& currentFragmentId == SPLASH_FRAGMENT_ID) {
					// no login attempted yet, so show hellopagefragment
					showOverlayFragmentOnUiThread(HELLO_PAGE_FRAGMENT_ID);
				} else if(currentFragmentId == SPLASH_FRAGMENT_ID){
					// service started in unregistered mode, hide the overlay anyway
					showOverlayFragmentOnUiThread(-1);
				}
			}
		}
	};

	/**
	 * Set by exit events; while true, an unregistered-state event changes no overlay.
	 */
	private boolean serviceBeingStopped = false; 
	private ExitEventListener exitEventListener = new ExitEventListener()
	{
		@Override
		public void onEventReceived(Event<Boolean> e)
		{
			serviceBeingStopped = e.getData();
		}
	};

	private ShowOverlayFragmentEventListener showFragmentListener = new ShowOverlayFragmentEventListener()
	{
		@Override
		public void onEventReceived(Event<Integer> event)
		{
			Log.d("CRI", "showing overlay fragment#" + event.getData());
			setFragmentVisible(event.getData());
		}
	};
	
	/**
	 * Its resumed flag gates setFragmentVisible. On each resume it reconciles the call overlay
	 * with BeamCallManager.inCall(): it shows the call fragment during a call and hides it
	 * otherwise.
	 */
	private OnResumeListener onResumeListener = new OnResumeListener()
	{
		private boolean resumed = false;
		@Override
		public void onEventReceived(Event<Boolean> event) {
			resumed = event.getData();
			Log.d("CRI", "overlay replacer resumed:" + resumed); 
			if(resumed) {
				if(BeamCallManager.inCall()) {
					if(getCurrentFragmentId() != CALL_FRAGMENT_ID)
						showOverlayFragmentOnUiThread(CALL_FRAGMENT_ID);
				} else {
					if(getCurrentFragmentId() == CALL_FRAGMENT_ID)
						showOverlayFragmentOnUiThread(-1);
				}
			}
		}
		@Override
		public boolean isResumed() {
			return resumed;
		}
		
	};
	/**
	 * Used only by onPhoneEvent and onBalanceDataEventReceived, which forward events unchanged.
	 */
	private PhoneEventDataDispatcher phoneEventDispatcher = new PhoneEventDataDispatcher();
	private ShowOverlayFragmentEventDispatcher showOverlayFragmentDispatcher = new ShowOverlayFragmentEventDispatcher();
	private SimpleEventDispatcher<BalanceData> balanceDataDispatcher = new SimpleEventDispatcher<BalanceData>();
	private HeaderSetupEventDispatcher headerSetupDispatcher = new HeaderSetupEventDispatcher();
	/**
	 * Header settings per fragment id, dispatched by setFragmentVisible when the id has an entry.
	 */
	private Map<Integer, HeaderSetupEventData> headerDatas = new HashMap<Integer, HeaderSetupEventData>(); 
	private Activity activity;
	
	// joins passed fragment's event node with own one
	private Operation<Void, Fragment> joinEventNodes = new Operation<Void, Fragment>()
	{
		@Override
		public Void calculate(Fragment data)
		{
			if(data instanceof EventNodeContainer)
			{
				EventNode fragmentNode = ((EventNodeContainer) data).getEventNode();
				EventUtils.connectEventNodes(fragmentNode, eventNode);
				eventNode.addEventNode(fragmentNode);
			}
			return null;
		}
	};
	
	public OverlayFragmentReplacer(int id, View container, FragmentManager fm, Activity activity, Handler handler)
	{
		// getFragments has to be static because it runs inside the super call, before any instance
		// field exists.
		super(id, container, fm, getFragments(), handler);
		List<EventListener<?>> listeners = new ArrayList<EventListener<?>>();
		this.activity = activity;
		eventNode.addEventDispatcher(headerSetupDispatcher);
		eventNode.addEventDispatcher(showOverlayFragmentDispatcher);
		listeners.add(applicationStateListener);
		listeners.add(showFragmentListener);
		listeners.add(onResumeListener);
		listeners.add(exitEventListener);
		eventNode.addEventListeners(listeners);
		// Runs last, once eventNode exists and has its dispatchers and listeners, so each fragment
		// node joins a fully set-up node.
		modifyFragments(joinEventNodes);
	}

	/**
	 * Posted rather than called, so the dispatch, and the fragment switch it leads to, runs on the
	 * UI thread whichever thread raised the event.
	 */
	private void showOverlayFragmentOnUiThread(final int fragmentId)
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				showOverlayFragmentDispatcher.dispatchEvent(new Event<Integer>(fragmentId));
			}
		});
	}

	@Override
	public void setFragmentVisible(int id)
	{
		// While not resumed, the request is dropped, not queued; on resume only the call overlay
		// is re-synced.
		if(onResumeListener.isResumed()) {
			super.setFragmentVisible(id);
			if(headerDatas.containsKey(id))
				headerSetupDispatcher.dispatchEvent(new Event<HeaderSetupEventData>(headerDatas.get(id)));
		}
	}
	
	private static Map<Integer, Fragment> getFragments()
	{
		SplashFragment splashFragment = new SplashFragment();
		CallFragment callFragment = new CallFragment();
		HelloPageFragment helloPageFragment = new HelloPageFragment();
		
		Map<Integer, Fragment> indexedFragments = new HashMap<Integer, Fragment>();
		indexedFragments.put(SPLASH_FRAGMENT_ID, splashFragment);
		indexedFragments.put(CALL_FRAGMENT_ID, callFragment);
		indexedFragments.put(HELLO_PAGE_FRAGMENT_ID, helloPageFragment);
		
		Collection<Fragment> fragments = indexedFragments.values();
		// The fragments are connected to one another before the map reaches the superclass.
		EventUtils.connectFragments(fragments);
		
		return indexedFragments;
	}
	
	public void onPhoneEvent(Event<PhoneEventData> e)
	{
		phoneEventDispatcher.dispatchEvent(e);
	}
	
	public void onBalanceDataEventReceived(Event<BalanceData> e)
	{
		balanceDataDispatcher.dispatchEvent(e);
	}
	
	@Override
	public EventNode getEventNode()
	{
		return eventNode;
	}

}
