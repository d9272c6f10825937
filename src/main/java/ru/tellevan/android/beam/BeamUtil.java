package ru.tellevan.android.beam;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class BeamUtil {

	/**
	 * Whether the device can place GSM calls and send SMS.
	 */
	public static boolean hasTelephony(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	/**
	 * Lets the user pick an app to send the invitation text with.
	 */
	public static void startInviteActivity(Context context) {
		Intent invite = new Intent(Intent.ACTION_SEND);
		invite.setType("text/plain");
		invite.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.beam_contact_info_invite_subject));
		invite.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.beam_contact_info_invite_message));
		context.startActivity(Intent.createChooser(invite, context.getString(R.string.beam_contact_info_invite_title)));
	}
}
