/*
 * Switches the phone core's keep-alive on when the screen turns on and off when it turns off. If
 * the service's core is not available yet, the broadcast is only logged and no state changes.
 */
package ru.tellevan.android.beam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.tellevan.android.beam.core.MTTPhoneCore;
import ru.tellevan.android.beam.core.Maybe;
import ru.tellevan.android.system.Log;

/** Receives events when the device wakes up {@code ACTION_SCREEN_ON} and sleep {@code ACTION_SCREEN_OFF}.
 */
public class KeepAliveReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
        // getValue is reached only after this check, so it is never called on an empty Maybe.
        if (mcMaybe.isNothing()) {
            Log.i("Keep alive broadcast received while MTTPhone service not ready");
        } else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
            mcMaybe.getValue().enableKeepAlive(true);
        } else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
            mcMaybe.getValue().enableKeepAlive(false);
        }
    }

}
