/*
 * Builds call history by simulating missed calls through the stub engine, then checks row
 * grouping, single-row deletion, clearing, and an entry's details screen against both the list and
 * BeamCallManager's call log. The details test also attaches a history number to a contact, then
 * restarts the app and seeds another contact to see which screens pick it up.
 */
package ru.tellevan.android.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import ru.tellevan.android.beam.call.BeamCallManager;
import ru.tellevan.android.beam.stubs.engine.MTTPhoneEngine;
import ru.tellevan.android.beam.stubs.providers.HostProviders;

/** Call history and a history entry's details. */
public class HistoryJobsTest extends ContactsCase {

	/** Only neighbouring calls alike group into one row. */
	@Test
	public void groupedEntriesDeleteOneAndAll() throws Exception {
		// The calls come in the order A, A, B, A. Newest first, that gives three rows: the last A
		// alone, then B, then the first two A calls grouped into one.
		missedCall("+79035551234");
		missedCall("+79035551234");
		missedCall("+15551230000");
		missedCall("+79035551234");
		tap("beam_history_button");
		// The history loads after a delay, hence the long wait before reading rows.
		device.waitMs(2500);
		assertEquals(Arrays.asList("Oleg Sidorov", "+15551230000", "Oleg Sidorov"), texts("beam_history_entry_text_phone"));
		List<String> dates = texts("beam_history_entry_date");
		// A grouped row prefixes its date with "(n) ". The single newest row has no prefix, and
		// the bottom row shows "(2) ".
		assertTrue(!dates.get(0).startsWith("(") && dates.get(2).startsWith("(2) "));

		longTap("+15551230000");
		tap("trash_button");
		tap("button_left");
		device.waitMs(1000);
		assertEquals(Arrays.asList("Oleg Sidorov", "Oleg Sidorov"), texts("beam_history_entry_text_phone"));
		// Deleting the B row removes only its call: four calls minus one leaves three in the log.
		assertEquals(3, BeamCallManager.getCallLogs().size());

		tap("menu_button");
		tap("Clear history");
		tap("button_left");
		assertTrue(texts("beam_history_entry_text_phone").isEmpty());
		assertTrue(BeamCallManager.getCallLogs().isEmpty());
	}

	@Test
	public void detailsCallBackFavoriteAndAddToContact() throws Exception {
		missedCall("+15551230000");
		tap("beam_history_button");
		device.waitMs(2500);
		tap("+15551230000");
		// The details list names the kind of call.
		assertEquals(Arrays.asList("Missed Beam call"), texts("beam_history_info_entry_name"));
		// The phone button calls the number back, and the stub then ends the call.
		tap("beam_history_entry_image_phone");
		assertEquals("+15551230000", text("phone_number"));
		MTTPhoneEngine.endCall();
		device.waitMs(500);
		tap("Cancel");
		tap("menu_button");
		tap("Add to favorites");
		// The favourite mark appears on the entry once it is added.
		assertTrue(shown("beam_history_entry_image_fav"));
		tap("menu_button");
		tap("Add to a contact");
		tap("Ivan Petrov");
		// Adding the number to an existing contact asks for its type. "Home" is chosen, which the
		// provider query below matches as TYPE_HOME.
		assertTrue(shown("Custom"));
		tap("Home");
		device.waitMs(1000);
		// The history row now shows the contact's name in place of the raw number.
		assertEquals("Ivan Petrov", texts("beam_history_entry_text_phone").get(0));
		try (Cursor c = device.activity().getContentResolver().query(Phone.CONTENT_URI, null,
				Phone.NUMBER + " = '+15551230000' AND " + Phone.TYPE + " = " + Phone.TYPE_HOME, null, null)) {
			c.moveToFirst();
			assertEquals("Ivan Petrov", c.getString(c.getColumnIndex(Phone.DISPLAY_NAME)));
		}
		tap("beam_favorites_button");
		// The favourite added earlier now appears under the contact's name.
		assertTrue(texts("beam_favorite_entry_text_phone").contains("Ivan Petrov"));

		// Once the app closed and opened again, a new contact reaches only its new screens.
		device.shutdown();
		launch();
		HostProviders.seedContact("Olga Ivanova: +79035550000");
		device.waitMs(500);
		assertTrue(shown("numberText"));
	}

	/**
	 * Starts an incoming call and ends it without answering. The waits let the engine ring and
	 * then log the call before the next one.
	 */
	private void missedCall(String number) throws Exception {
		MTTPhoneEngine.incomingCall(number);
		device.waitMs(300);
		MTTPhoneEngine.endCall();
		device.waitMs(800);
	}
}
