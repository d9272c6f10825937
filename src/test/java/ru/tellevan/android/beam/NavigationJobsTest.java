/*
 * Checks the app's chrome rather than its features: the side menu with its About and Help pages,
 * the header bar's search and menu on the contacts and history tabs, and the bottom tab bar with
 * its missed-call and message badges. Each test signs in with a different number. device.tap is
 * called directly here with no built-in delay, so each step is followed by an explicit wait.
 */
package ru.tellevan.android.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import android.widget.ListView;
import ru.tellevan.android.beam.stubs.engine.MTTPhoneEngine;
import ru.tellevan.android.beam.stubs.providers.HostProviders;

/** About and help, the side menu, the header bar and the tab bar. */
public class NavigationJobsTest extends AppCase {

	@Test
	public void aboutAndHelpFromTheSideMenu() throws Exception {
		signIn("2025550140");
		// The hardware menu key opens the side menu once the user is signed in.
		device.key("menu");
		device.waitMs(500);
		device.tap("about");
		device.waitMs(300);
		assertEquals("Version 1.0.0", text("beam_version"));

		device.key("menu");
		device.waitMs(500);
		device.tap("help");
		device.waitMs(300);
		assertEquals("Help", text("title"));
		// The payment button on the Help page reveals its text.
		device.tap("payment_button");
		assertTrue(shown("payment_text"));
		device.key("back");
		device.waitMs(300);
		// Back from Help returns to the keypad screen.
		assertTrue(shown("numberText"));
	}

	/** Closed during registration; once signed in the header button opens and closes it. */
	@Test
	public void sideMenuOpensOnlyOnceSignedIn() throws Exception {
		launch();
		// goodbye_button moves into registration, where the menu key opens nothing, so the balance
		// stays hidden.
		device.tap("goodbye_button");
		device.key("menu");
		device.waitMs(500);
		assertFalse(shown("balance_value"));

		register("2025550141");
		device.tap("open_close_button");
		device.waitMs(500);
		// A newly registered account shows a balance of 0.00 USD.
		assertEquals("0.00 USD", text("balance_value"));
		device.tap("open_close_button");
		device.waitMs(500);
		assertFalse(shown("balance_value"));
	}

	@Test
	public void headerSearchesContactsAndClearsHistoryFromItsMenu() throws Exception {
		// The contacts are seeded from the stub file before signing in.
		HostProviders.seedContacts(new File("stubs/contacts.txt"));
		signIn("2025550142");
		device.tap("beam_contacts_button");
		device.waitMs(1000);
		assertTrue(shown("Ivan Petrov"));
		device.tap("search_button");
		device.type("search_input", "Anna");
		device.waitMs(500);
		assertTrue(shown("Anna Smith"));
		assertFalse(shown("Ivan Petrov"));
		// A contact's details and back keep the list's own header once the search is left.
		device.tap("Anna Smith");
		device.waitMs(300);
		device.key("back");
		device.waitMs(300);
		// back_button closes the search, and the assertions check that the list's own header
		// buttons are back.
		device.tap("back_button");
		device.waitMs(300);
		assertFalse(shown("search_input"));
		assertTrue(shown("search_button") && shown("add_contact_button"));
		assertFalse(shown("back_button"));

		// An incoming call that is ended without answering gives one row in the history.
		assertTrue(MTTPhoneEngine.incomingCall("12025550198"));
		device.waitMs(1000);
		MTTPhoneEngine.endCall();
		device.waitMs(1000);
		device.tap("beam_history_button");
		device.waitMs(1500);
		assertEquals(1, ((ListView) device.find("beam_history_listview")).getCount());
		device.tap("menu_button");
		device.waitMs(300);
		device.tap("Clear history");
		device.waitMs(300);
		device.tap("button_left");
		device.waitMs(300);
		// Clearing through the header menu and confirming empties the list.
		assertEquals(0, ((ListView) device.find("beam_history_listview")).getCount());
	}

	@Test
	public void tabsSwitchScreensAndBadgeMissedCallsAndMessages() throws Exception {
		signIn("2025550143");
		assertFalse(shown("beam_missed_calls_amount"));
		// Messages raise their badge before the messages tab was ever shown.
		assertTrue(MTTPhoneEngine.incomingMessage("883140000000999", "Hi"));
		world.sms("+79035551234", "Privet");
		device.waitMs(1000);
		assertEquals("2", text("beam_missed_messages_amount"));
		assertTrue(MTTPhoneEngine.incomingCall("12025550197"));
		device.waitMs(1000);
		MTTPhoneEngine.endCall();
		device.waitMs(1000);
		// The call, ended unanswered, raises the missed-calls badge to 1.
		assertEquals("1", text("beam_missed_calls_amount"));

		device.tap("beam_favorites_button");
		device.waitMs(300);
		assertTrue(shown("beam_favorite_listview"));
		device.tap("beam_contacts_button");
		device.waitMs(300);
		assertTrue(shown("beam_contact_listview"));
		device.tap("beam_messages_button");
		device.waitMs(300);
		assertTrue(shown("chat_button"));
		device.tap("beam_history_button");
		device.waitMs(300);
		assertTrue(shown("beam_history_listview"));
		// Opening the history tab clears the missed-calls badge.
		assertFalse(shown("beam_missed_calls_amount"));
		device.tap("beam_keypad_button");
		device.waitMs(300);
		assertTrue(shown("numberText"));
	}
}
