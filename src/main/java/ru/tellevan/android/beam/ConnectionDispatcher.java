/*
 * Event dispatcher for ConnectionData values; all its behavior comes from SimpleEventDispatcher.
 */
package ru.tellevan.android.beam;

import ru.tellevan.android.beam.event.SimpleEventDispatcher;

public class ConnectionDispatcher extends SimpleEventDispatcher<ConnectionData> {
	
}
