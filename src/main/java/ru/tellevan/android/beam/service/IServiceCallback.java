package ru.tellevan.android.beam.service;

import ru.tellevan.android.beam.core.MTTPhoneAddress;
import ru.tellevan.android.beam.core.MTTPhoneCall;
import ru.tellevan.android.beam.core.MTTPhoneChatRoom;
import ru.tellevan.android.beam.core.MTTPhoneCore;
import ru.tellevan.android.beam.core.MTTPhoneFriend;

/**
 * Events the service reports to its listeners. CallbackManager implements this interface to
 * forward each event to every registered callback on its Handler thread.
 */
public interface IServiceCallback {
	void changeRegistrationState(boolean isReg);
	void onConnectionTypeReceived(int type);
	void onGlobalStateChanged(MTTPhoneCore.GlobalState state);
	void onRegistrationStateChanged(MTTPhoneCore.RegistrationState state, String message);
	void onCallStateChanged(MTTPhoneCall call, MTTPhoneCall.State state, String message);
	void onDisplayStatus(String status);
	void onTextReceived(MTTPhoneCore lc, MTTPhoneChatRoom cr, MTTPhoneAddress from, String message);
	void onWrongDestinationAddress();
	void onCannotGetCallParameters();
	void onAlreadyInCall();
	void onAudioStateChanged(AudioState state);
	void notifyPresenceReceived(MTTPhoneCore lc, MTTPhoneFriend lf);
}
