package ru.tellevan.android.beam.core;

import ru.tellevan.android.beam.service.AudioState;

/**
 * Events of the phone engine. The core reports the global, registration and call states, status
 * texts, incoming chat messages and presence from its iterate(); MTTPhoneManager adds the audio
 * route and the connection type. MTTPhoneManager.MTTPhoneServiceListener and
 * service.IServiceCallback share these.
 */
public interface MTTPhoneCoreListener {
	void onGlobalStateChanged(MTTPhoneCore.GlobalState state);
	void onRegistrationStateChanged(MTTPhoneCore.RegistrationState state, String message);
	void onCallStateChanged(MTTPhoneCall call, MTTPhoneCall.State state, String message);
	void onDisplayStatus(String status);
	void onTextReceived(MTTPhoneCore lc, MTTPhoneChatRoom cr, MTTPhoneAddress from, String message);
	void onAudioStateChanged(AudioState state);
	void notifyPresenceReceived(MTTPhoneCore lc, MTTPhoneFriend lf);
	/**
	 * 0 no network, 2 wifi or other, 4 mobile.
	 */
	void onConnectionTypeReceived(int type);
}
