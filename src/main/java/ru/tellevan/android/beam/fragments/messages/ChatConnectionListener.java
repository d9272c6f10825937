/*
 * Tracks whether the most recent connection event reported anything other than offline; it is
 * false until the first event arrives.
 */
package ru.tellevan.android.beam.fragments.messages;

import ru.tellevan.android.beam.ConnectionData;
import ru.tellevan.android.beam.ConnectionListener;
import ru.tellevan.android.beam.event.Event;

public class ChatConnectionListener implements ConnectionListener {
	private boolean connected;

	@Override
	public void onEventReceived(Event<ConnectionData> event) {
		ConnectionData data = event.getData();
		connected = data != ConnectionData.offline;
	}

	public boolean isConnected() {
		return connected;
	}
}
