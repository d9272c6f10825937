/*
 * Callback receiving one RegistrationStateEvent that carries a registration state.
 */
package ru.tellevan.android.beam.core;

public interface RegistrationStateListener {
	void onRegistrationStateEvent(RegistrationStateEvent event);
}
