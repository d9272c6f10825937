/*
 * Listens for connection events and records whether the latest one was anything other than
 * offline; before any event it reports not connected.
 */
package ru.tellevan.android.beam.ui.events;

import android.util.Log;

import ru.tellevan.android.beam.ConnectionData;
import ru.tellevan.android.beam.ConnectionListener;
import ru.tellevan.android.beam.event.Event;

public class ConnectionChecker implements ConnectionListener {
    boolean connected = false;
    @Override
    public void onEventReceived(Event<ConnectionData> event) {
        ConnectionData data = event.getData();
        // Compared by reference with ConnectionData.offline, so every other value counts as
        // connected.
        connected = data != ConnectionData.offline;
        Log.d("CRI", "got checker connection data:" + connected);
    }


    public boolean isConnected()
    {
        return connected;
    }
}
