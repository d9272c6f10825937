/*
 * Bridges the phone service's callbacks to the app's status events. Once subscribed under a fixed
 * callback key, it turns each presence notification into a BeamStatusData event, keyed by the
 * friend's user name, and dispatches it to its listeners. Every other service callback is accepted
 * with an empty body. The benchmark fields back a logging helper that averages the sample spacing
 * kept for each user.
 */
package ru.tellevan.android.beam.system;

import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import ru.tellevan.android.beam.core.MTTPhoneAddress;
import ru.tellevan.android.beam.core.MTTPhoneCall;
import ru.tellevan.android.beam.core.MTTPhoneChatRoom;
import ru.tellevan.android.beam.core.MTTPhoneCore;
import ru.tellevan.android.beam.core.MTTPhoneFriend;
import ru.tellevan.android.beam.core.OnlineStatus;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.service.AudioState;
import ru.tellevan.android.beam.service.CallbackManager;
import ru.tellevan.android.beam.service.IServiceCallback;
import ru.tellevan.android.beam.ui.events.BeamStatusData;
import ru.tellevan.android.beam.ui.events.BeamStatusDispatcher;

public class OnlineStatusDispatcher extends BeamStatusDispatcher implements IServiceCallback {
	private static final boolean BENCHMARK_STATUS_DATA = false;
	private final long benchmarkDelay = 30000;
	private static final int MAX_BENCHMARK_DATAS_PER_USER = 10;
	private final String BENCHMARK_TAG = "PRESENCE_BENCHMARK";
	private Timer benchmarkTimer;
	private TimerTask benchmarkTimerTask;
	private Map<String, List<OnlineStatusBenchmarkData>> benchmarkData;
	private static final String CALLBACK_KEY = "GIVE_ME_STATUS";

	/**
	 * Each list with at least two samples adds its average period, and the summary is the mean of
	 * those averages: averages of 2000 and 4000 log 3000. Lists with zero or one sample are
	 * skipped and not counted.
	 */
	private void printCurrentBenchmarkData() {
		int counter = 0;
		float sumAverageTime = 0.f;
		for (List<OnlineStatusBenchmarkData> list : benchmarkData.values()) {
			if (list.size() > 1) {
				float averageTime = OnlineStatusBenchmarkData.getAveragePeriod(list);
				sumAverageTime += averageTime;
				Log.d(BENCHMARK_TAG, "average time #" + counter + " : " + averageTime);
				counter++;
			}
		}
		if (counter > 0) {
			Log.d(BENCHMARK_TAG, "average time summary:" + (sumAverageTime / counter));
		} else {
			Log.d(BENCHMARK_TAG, "not enough data for analysis");
		}
	}

	/**
	 * Registers with CallbackManager under CALLBACK_KEY; unsubscribeFromService removes the
	 * callback by that same key.
	 */
	public void subscribeToService() {
		CallbackManager.registerCallback(CALLBACK_KEY, this);	
	}
	
	public void unsubscribeFromService() {
		CallbackManager.unregisterCallback(CALLBACK_KEY);
	}
	
	/**
	 * This and the later empty overrides are required by IServiceCallback; only presence
	 * notifications reach listeners.
	 */
	@Override
	public void changeRegistrationState(boolean isReg) {
	}

	@Override
	public void onConnectionTypeReceived(int connectionType) {

	}

	@Override
	public void onGlobalStateChanged(MTTPhoneCore.GlobalState gstate) {

	}

	@Override
	public void onRegistrationStateChanged(MTTPhoneCore.RegistrationState arg1, String arg2) {

	}

	@Override
	public void onCallStateChanged(MTTPhoneCall lc, MTTPhoneCall.State arg1, String arg2) {

	}

	@Override
	public void onDisplayStatus(String arg0) {
	}

	@Override
	public void onTextReceived(MTTPhoneCore lc, MTTPhoneChatRoom cr,
			MTTPhoneAddress from, String message) {

	}

	@Override
	public void notifyPresenceReceived(MTTPhoneCore lc, MTTPhoneFriend lf) {
		// The user-name part of the friend's address, not the whole address, becomes the sip key
		// of the dispatched event.
		String sip = lf.getAddress().getUserName();
		OnlineStatus status = lf.getStatus();
		BeamStatusData data = new BeamStatusData(sip, status);
		dispatchEvent(new Event<BeamStatusData>(data));
	}

	@Override
	public void onWrongDestinationAddress() {
	}

	@Override
	public void onCannotGetCallParameters() {
	}

	@Override
	public void onAlreadyInCall() {
	}

	@Override
	public void onAudioStateChanged(AudioState state) {
	}
	
}
