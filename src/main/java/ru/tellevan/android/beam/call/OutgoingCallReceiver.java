package ru.tellevan.android.beam.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the phone's outgoing calls. A call that CallInterrupterManager says to interrupt is
 * cancelled, and Beam is started to offer a Beam call to its number instead.
 */
public class OutgoingCallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The number the phone is about to call; null once another receiver cancelled the call.
		String phone = getResultData();
		if (CallInterrupterManager.outgoingCallInterrupt(context, phone)) {
			setResultData(null);
			context.startActivity(CallInterrupterManager.getIntentActionCallToBeam(context, phone));
		}
	}
}
