/*
 * Listener type for ConnectionData events; it adds nothing to EventListener.
 */
package ru.tellevan.android.beam;

import ru.tellevan.android.beam.event.EventListener;

public interface ConnectionListener extends EventListener<ConnectionData>{

}
