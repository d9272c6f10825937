/*
 * Starts MTTPhoneService when a broadcast arrives, unless this is the first launch or the user
 * turned autostart off. Autostart counts as on when it was never set.
 */
package ru.tellevan.android.beam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("CRI", "advertisment notification is not needed");
		if (!PhonePreferenceManager.isFirstLaunch(context) && PhonePreferenceManager.getBoolean(context.getString(R.string.pref_autostart_key), true, context)) {
			Intent MTTPhoneServiceIntent = new Intent(Intent.ACTION_MAIN);
			MTTPhoneServiceIntent.setClass(context, MTTPhoneService.class);
			context.startService(MTTPhoneServiceIntent);
		}
	}

}
