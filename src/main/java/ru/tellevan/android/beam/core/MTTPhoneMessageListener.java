/*
 * Callback taking one message together with an Android Context.
 */
package ru.tellevan.android.beam.core;

import android.content.Context;

public interface MTTPhoneMessageListener {
	void onMTTPhoneMessage(MTTPhoneMessage message, Context context);
}
