package ru.tellevan.android.beam.core;

/**
 * Carries the registration state the core reported.
 */
public class RegistrationStateEvent {
	private final MTTPhoneCore.RegistrationState state;

	public RegistrationStateEvent(MTTPhoneCore.RegistrationState state) {
		this.state = state;
	}
}
