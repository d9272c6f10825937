package ru.tellevan.android.beam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Restarts the phone service when a broadcast is received and the service is ready.
 */
public class LocaleManager extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The restart happens only when the service is ready. Stopping first makes the next start
		// create a fresh instance instead of delivering another start to the running one.
		if (MTTPhoneService.isReady()) {
			context.stopService(new Intent(Intent.ACTION_MAIN).setClass(context, MTTPhoneService.class));
			context.startService(new Intent(Intent.ACTION_MAIN).setClass(context, MTTPhoneService.class));
		}
	}
}
