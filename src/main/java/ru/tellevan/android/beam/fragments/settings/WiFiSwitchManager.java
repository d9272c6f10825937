/*
 * Resets the cached network reachability whenever the preference under the only-WiFi key changes.
 * It listens on the default shared preferences only while resume events say it should. A true
 * resume event registers the preference listener, and a false one unregisters it. The constructor
 * reads the key from resources and subscribes the resume listener to this object's own event node.
 * Nothing is registered until the owner dispatches resume events through getEventNode().
 */
package ru.tellevan.android.beam.fragments.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.preference.PreferenceManager;

import ru.tellevan.android.beam.NetworkManager;
import ru.tellevan.android.beam.R;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.OnResumeListener;
import ru.tellevan.android.beam.event.SimpleEventNode;

public class WiFiSwitchManager implements EventNodeContainer {

	private Context context;
	{
		context = null;
	}

	private EventNode eventNode;
	{
		eventNode = new SimpleEventNode();
	}

	private OnResumeListener resumeListener = new OnResumeListener() {

		@Override
		public void onEventReceived(Boolean eventData) {
			// With no context there are no preferences to attach to, so the event is ignored.
			if (context != null) {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
				if (eventData) {
					sp.registerOnSharedPreferenceChangeListener(listener);
				} else {
					sp.unregisterOnSharedPreferenceChangeListener(listener);
				}
			}
		}

	};

	private final String onlyWiFiKey;

	/**
	 * Kept in a field because SharedPreferences holds registered listeners only weakly, and
	 * unregistering needs the same instance that was registered.
	 */
	private OnSharedPreferenceChangeListener listener = new OnSharedPreferenceChangeListener() {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// Changes to any other key are ignored.
			if (key.equals(onlyWiFiKey) && context != null) {
				NetworkManager.resetNetworkReachable(context);
			}
		}

	};

	public WiFiSwitchManager(Context context) {
		this.context = context;
		// The key is resolved once here, so the listener compares against a fixed string.
		onlyWiFiKey = context.getString(R.string.pref_onlywifi_key);
		eventNode.addEventListener(resumeListener);
	}

	@Override
	public EventNode getEventNode() {
		return eventNode;
	}

}
