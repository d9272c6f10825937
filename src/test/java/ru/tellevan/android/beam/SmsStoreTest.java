/*
 * Writes one SMS straight into the platform's SMS content provider through the sent-box URI.
 * Checks that the message manager reads it back both for that address and in its full SMS list.
 */
package ru.tellevan.android.beam;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import ru.tellevan.android.beam.core.MTTPhoneMessage;
import ru.tellevan.android.beam.core.MessageStatus;
import ru.tellevan.android.beam.sms.SMSManager;

/** An SMS stored as sent, as the app stores its own, is read back as an outgoing message of that dialogue. */
public class SmsStoreTest extends AppCase {

	@Test
	public void sentSmsShowsInTheDialogue() {
		Context context = RuntimeEnvironment.getApplication();
		ContentValues values = new ContentValues();
		values.put("address", "+79035551234");
		values.put("body", "See you at six");
		// Only the address and body are set; the row goes in through the sent-box URI.
		context.getContentResolver().insert(Uri.parse("content://sms/sent"), values);

		List<MTTPhoneMessage> messages = SMSManager.getAllMTTPhoneMessages("+79035551234", context);
		assertEquals(1, messages.size());
		assertEquals("See you at six", messages.get(0).getMessage());
		// Direction 0 means outgoing and the status is Sent; the full SMS list holds just this one
		// message.
		assertEquals(0, messages.get(0).getDir());
		assertEquals(MessageStatus.Sent, messages.get(0).getStatus());
		assertEquals(1, SMSManager.getSMSMessages(context).size());
	}
}
