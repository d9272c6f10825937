/*
 * Extends the core listener with four service-level events, which CallbackManager both implements
 * and fans out.
 */
package ru.tellevan.android.beam.service;

import ru.tellevan.android.beam.core.MTTPhoneCoreListener;

public interface IServiceCallback extends MTTPhoneCoreListener {
	void changeRegistrationState(boolean isReg);
	void onWrongDestinationAddress();
	void onCannotGetCallParameters();
	void onAlreadyInCall();
}
