/*
 * Drives the contacts screen through the ContactsCase helpers and checks what it shows against the
 * device's stores: the list and its tabs, search, multi-select deletion, the details screen with
 * prices, calls, favourites and invites, sync and presence icons, and userpics. The assertions
 * assume a starting list of a test call entry followed by three people. Some tests also switch the
 * stub server off and on through world, or push calls and presence through the static
 * MTTPhoneEngine stub.
 */
package ru.tellevan.android.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract.Contacts;
import android.widget.ImageView;
import ru.tellevan.android.beam.core.OnlineStatus;
import ru.tellevan.android.beam.fragments.favorites.BeamFavoriteManager;
import ru.tellevan.android.beam.stubs.engine.MTTPhoneEngine;

/** Contacts, contact details, sync with the server, userpics and presence. */
public class ContactsJobsTest extends ContactsCase {

	@Test
	public void browseSearchAndDeleteContacts() throws Exception {
		// The test call entry comes before the alphabetised names, so the list order is not by
		// name alone.
		assertEquals(Arrays.asList("Beam test call", "Anna Smith", "Ivan Petrov", "Oleg Sidorov"),
				texts("beam_contact_fragment_entry_text"));
		// There is one section letter per row, and the "B" of the first row shows that the letter
		// follows each row's own first character.
		assertEquals(Arrays.asList("B", "A", "I", "O"), texts("beam_contact_fragment_top_letter"));
		// The right-hand tab narrows the list to two rows. The left-hand tab is chosen again
		// before searching, so the search runs over the full list.
		tap("beam_button_right");
		assertEquals(Arrays.asList("Beam test call", "Anna Smith"), texts("beam_contact_fragment_entry_text"));
		tap("beam_button_left");
		tap("search_button");
		device.type("search_input", "Ol");
		// The filter applies after typing, so the short wait lets the list refresh before it is
		// read.
		device.waitMs(100);
		assertEquals(Arrays.asList("Oleg Sidorov"), texts("beam_contact_fragment_entry_text"));
		tap("back_button");

		// A long tap starts selection with Oleg. Tapping Ivan then adds him instead of opening
		// him, which makes the counter read 2.
		longTap("Oleg Sidorov");
		tap("Ivan Petrov");
		assertEquals("2", text("counter"));
		tap("trash_button");
		tap("button_left");
		// button_left confirms the delete dialog, and the wait lets the deletion finish before the
		// list and the provider are read.
		device.waitMs(1000);

		assertEquals(Arrays.asList("Beam test call", "Anna Smith"), texts("beam_contact_fragment_entry_text"));
		// Querying the contacts provider directly shows that the deletion reached the device's
		// store: one person is left, not only hidden from the list.
		try (Cursor c = device.activity().getContentResolver().query(Contacts.CONTENT_URI, null, null, null, null)) {
			assertEquals(1, c.getCount());
		}
	}

	/** The search matches names regardless of case and numbers in part; the Beam tab keeps Beam contacts only. */
	@Test
	public void searchFiltersByNameAndNumberWithinTheTab() throws Exception {
		tap("search_button");
		// A run of digits is matched against stored numbers, so a part of a number is enough.
		device.type("search_input", "4951");
		device.waitMs(100);
		assertEquals(Arrays.asList("Ivan Petrov"), texts("beam_contact_fragment_entry_text"));
		device.type("search_input", "ANNA");
		device.waitMs(100);
		assertEquals(Arrays.asList("Anna Smith"), texts("beam_contact_fragment_entry_text"));
		// On the right-hand tab, the same name search finds nothing, because the search works
		// inside the chosen tab.
		tap("beam_button_right");
		device.type("search_input", "ivan");
		device.waitMs(100);
		assertTrue(texts("beam_contact_fragment_entry_text").isEmpty());
		// Pressing search again leaves the search: the tab shows all its contacts.
		tap("search_button");
		device.waitMs(100);
		assertEquals(Arrays.asList("Beam test call", "Anna Smith"), texts("beam_contact_fragment_entry_text"));
	}

	@Test
	public void contactDetailsShowRatesCallInviteAndAddToFavorites() throws Exception {
		tap("Anna Smith");
		// Anna has two numbers. The Beam one is free, and the mobile one is priced.
		assertEquals(Arrays.asList("Beam", "Mobile"), texts("beam_contact_info_fragment_entry_text_type"));
		assertEquals(Arrays.asList("Free", "0.02 USD"), texts("beam_contact_info_fragment_entry_text_cost"));
		assertEquals("anna@example.com", text("beam_contact_info_fragment_entry_mail_name"));
		assertFalse(shown("Invite to Beam"));
		// Tapping the number row starts a call, and the call screen's type label shows which route
		// it took. endCall then closes it through the stub.
		tap("beam_contact_info_fragment_entry_text_phone");
		assertEquals("Beam.", text("call_type"));
		MTTPhoneEngine.endCall();
		device.waitMs(500);
		tap("menu_button");
		tap("Add to favorites");
		// The picker lists each number with its type, and picking the Beam one stores it as the
		// favourite.
		tap("+12025550147 Beam");
		assertTrue(BeamFavoriteManager.isPhoneFavorite(device.activity(), "+12025550147", 1));
		// The prices are still filled after the call and the favourite dialog.
		assertEquals(Arrays.asList("Free", "0.02 USD"), texts("beam_contact_info_fragment_entry_text_cost"));

		tap("beam_contacts_button");
		// The server is down while Ivan's details open, so the first price request fails. It is
		// brought back before the screen resumes.
		world.command("server", "down");
		tap("Ivan Petrov");
		world.command("server", "up");
		// Paused and resumed, the screen asks for the prices again and shows them.
		device.deliver(new Intent());
		device.waitMs(300);
		// Both prices appear after the resume, so the failed first request does not leave the
		// screen without costs.
		assertEquals(Arrays.asList("0.06 USD", "0.03 USD"), texts("beam_contact_info_fragment_entry_text_cost"));
		tap("Invite to Beam");
		assertTrue(text("input_text").startsWith("Join me in Beam"));
	}

	@Test
	public void syncMarksBeamContactsAndPresenceChangesTheirStatus() throws Exception {
		// The status drawable's level carries presence: level 1 after sync for a Beam contact.
		// Ivan is not a Beam contact and gets no icon.
		assertEquals(1, status("Anna Smith").getDrawable().getLevel());
		assertFalse(status("Ivan Petrov").isShown());

		// The stub returns true for this delivery. Online raises the level to 3, and Offline takes
		// it back to 1, the same as before any presence.
		assertTrue(MTTPhoneEngine.notifyPresenceReceived(ANNA_SIP, OnlineStatus.Online));
		device.waitMs(200);
		assertEquals(3, status("Anna Smith").getDrawable().getLevel());
		MTTPhoneEngine.notifyPresenceReceived(ANNA_SIP, OnlineStatus.Offline);
		device.waitMs(200);
		assertEquals(1, status("Anna Smith").getDrawable().getLevel());
	}

	@Test
	public void userpicsComeFromContactPhotos() throws Exception {
		// Photos load asynchronously, so the wait comes before any pixel is read.
		device.waitMs(500);
		// A single pixel is enough to tell Anna's photo from whatever Ivan's row shows instead.
		assertEquals(0xFF3F51B5, avatar("Anna Smith").getPixel(10, 10));
		assertNotEquals(0xFF3F51B5, avatar("Ivan Petrov").getPixel(10, 10));
		// Shown again, the photo comes from the cache at once.
		tap("beam_favorites_button");
		tap("beam_contacts_button");
		assertEquals(0xFF3F51B5, avatar("Anna Smith").getPixel(10, 10));
	}

	/**
	 * Looks up the presence icon inside the named contact's row.
	 */
	private ImageView status(String name) {
		return (ImageView) row(name).findViewById(R.id.beam_online_status);
	}

	/**
	 * Assumes the avatar holds a BitmapDrawable; any other drawable type would make the cast
	 * throw.
	 */
	private Bitmap avatar(String name) {
		return ((BitmapDrawable) ((ImageView) row(name).findViewById(R.id.beam_avatar)).getDrawable()).getBitmap();
	}
}
