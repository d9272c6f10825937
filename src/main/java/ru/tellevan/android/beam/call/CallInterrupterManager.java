package ru.tellevan.android.beam.call;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.List;

import ru.tellevan.android.beam.PhonePreferenceManager;
import ru.tellevan.android.beam.TelephoneNumber;
import ru.tellevan.android.beam.ui.BeamActivity;

/**
 * Decides whether an outgoing call to a number should first show the Beam dialog, keeping the last
 * number and a dialog flag in preferences.
 */
public class CallInterrupterManager {

	/**
	 * Extra to define that current incoming call has just been on beam
	 */
	private static final String EXTRA_CALL_FOR_RECEIVE = "extra_call_for_receive";

	// Default phone package for android phone
	private static final String DEFAULT_PHONE_PACKAGE = "com.android.phone";

	/**
	 * Checks if there is any phone package at current phone
	 * 
	 * @param packageManager
	 * @return
	 */
	private static boolean hasPhonePackage(final PackageManager packageManager) {
		boolean result = false;

		List<PackageInfo> packages = packageManager.getInstalledPackages(0);
		for (PackageInfo info : packages) {
			String packageName = info.packageName;
			// Exact match, so only the "com.android.phone" package itself counts.
			if (packageName != null && packageName.equals(DEFAULT_PHONE_PACKAGE)) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Stores in prefs new outgoing call info Defines whether by new call intent
	 * of standard phone the dialog should be shown
	 * 
	 * @param context
	 * @param phone
	 * @return
	 */
	public static boolean outgoingCallInterrupt(Context context, String phone) {
		boolean result = false;

		String prefCaOutgoingPhone = PhonePreferenceManager.getOutgoingCallNumber(context);
		boolean prefCaOutgoingDialog = PhonePreferenceManager.getOutgoingCallDialog(context);

		if (phone != null) {

			// A stored value of "-1" takes the same path as a new number: store it and turn the
			// dialog on.
			if (prefCaOutgoingPhone.equals("-1")) {
				PhonePreferenceManager.setOutgoingCallNumber(context, phone);
				PhonePreferenceManager.setOutgoingCallDialog(context, true);
				result = true;

			} else {
				// Both numbers go through uniform(), so different formats of the same number
				// compare equal.
				if (!TelephoneNumber.uniform(prefCaOutgoingPhone).equals(TelephoneNumber.uniform(phone))) {
					PhonePreferenceManager.setOutgoingCallNumber(context, phone);
					PhonePreferenceManager.setOutgoingCallDialog(context, true);
					result = true;

				} else {
					// Same number again: return the stored flag, then set it back to true. A
					// number passed through outgoingCallWithoutInterrupt therefore skips the
					// dialog only once.
					if (!prefCaOutgoingDialog) {
						result = false;
					} else {
						result = true;
					}
					PhonePreferenceManager.setOutgoingCallDialog(context, true);
				}
			}
		}

		// A null phone returns false and leaves preferences unchanged.
		return result;
	}

	/**
	 * After chooses of beam or standard phone.
	 * 
	 * @param context
	 * @param phone
	 */
	public static void outgoingCallWithoutInterrupt(Context context, String phone) {

		PhonePreferenceManager.setOutgoingCallNumber(context, phone);
		// False here makes the next outgoingCallInterrupt for this same number return false.
		PhonePreferenceManager.setOutgoingCallDialog(context, false);
	}

	/**
	 * Returns new intent for specified phone number
	 * 
	 * @param context
	 * @return
	 */
	public static Intent getIntentActionCallToBeam(Context context, String phone) {
		Intent intent = new Intent(context, BeamActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.intent.action.CALL");
		String num = "tel:" + TelephoneNumber.uniform(phone);
		intent.setData(Uri.parse(num));
		// isCallIntentForReceive reads this extra to tell Beam-started calls apart.
		intent.putExtra(EXTRA_CALL_FOR_RECEIVE, true);

		return intent;
	}

	/**
	 * Returns new intent for specified phone number
	 * 
	 * @param context
	 * @param phone
	 * @return
	 */
	public static Intent getIntentActionCallToDialer(Context context, String phone) {

		// Remember the number so the next outgoing call is not intercepted
		CallInterrupterManager.outgoingCallWithoutInterrupt(context, phone);

		Intent intent = new Intent(Intent.ACTION_CALL);

		// Pin the intent to the phone package only if one is installed; otherwise the system
		// resolves ACTION_CALL.
		if (hasPhonePackage(context.getPackageManager())) {
			intent.setPackage(DEFAULT_PHONE_PACKAGE);
		}

		// specify the phone number
		String num = "tel:" + TelephoneNumber.uniform(phone);
		intent.setData(Uri.parse(num));

		return intent;
	}

	/**
	 * Checks the intent whether it inited after beam call
	 * 
	 * @param intent
	 * @return
	 */
	public static boolean isCallIntentForReceive(Intent intent) {
		return intent.getBooleanExtra(EXTRA_CALL_FOR_RECEIVE, false);
	}
}
