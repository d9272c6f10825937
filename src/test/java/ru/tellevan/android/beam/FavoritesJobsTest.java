/*
 * Takes one favourite from creation to deletion: it is picked from the contacts, used to call and
 * to message, then removed in selection mode. The end state is checked both in the visible list
 * and in BeamFavoriteManager's stored favourites.
 */
package ru.tellevan.android.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import ru.tellevan.android.beam.fragments.favorites.BeamFavoriteManager;
import ru.tellevan.android.beam.stubs.engine.MTTPhoneEngine;

/** Favorites added from the contacts, called, messaged and deleted. */
public class FavoritesJobsTest extends ContactsCase {

	@Test
	public void addFromContactsCallMessageAndDelete() throws Exception {
		tap("beam_favorites_button");
		tap("fav_button");
		assertEquals("Choose a number", text("title"));
		// Picking Oleg in the chooser adds him straight away, and his row shows his name rather
		// than the number.
		tap("Oleg Sidorov");
		assertEquals(Arrays.asList("Oleg Sidorov"), texts("beam_favorite_entry_text_phone"));

		// Tapping the contact part of the row calls the number, which the call screen shows.
		tap("beam_favorite_entry_contact");
		assertEquals("+79035551234", text("phone_number"));
		MTTPhoneEngine.endCall();
		device.waitMs(500);
		// The message button opens a chat titled with the contact's name, and back returns from
		// it.
		tap("beam_favorite_entry_message");
		assertEquals("Oleg Sidorov", text("title"));
		device.key("back");
		device.waitMs(300);

		// The favourites tab is chosen again before the long tap, so the selection starts from
		// that list.
		tap("beam_favorites_button");
		longTap("Oleg Sidorov");
		assertEquals("1", text("counter"));
		tap("trash_button");
		tap("button_left");
		assertTrue(texts("beam_favorite_entry_text_phone").isEmpty());
		// Besides the list, the manager's stored favourites are checked to be empty, so the
		// deletion is not only visual.
		assertTrue(BeamFavoriteManager.getAllBeamFavotites(device.activity()).isEmpty());
	}
}
