/*
 * Checks, without a device, the pure helpers behind the chat screens: the lastOnBottom and
 * lastOnTop orderings, BeamChatUtils turning messages into rows with date headers, recipient
 * validation and tel: URI building, MTTUri parsing, and Message's field format. message() fixes
 * the address and varies only the text, time and status, so each test reasons in days and seconds
 * from the one NOON instant.
 */
package ru.tellevan.android.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import ru.tellevan.android.beam.chat.Conversation;
import ru.tellevan.android.beam.core.MTTPhoneMessage;
import ru.tellevan.android.beam.core.MTTPhoneMessageItem;
import ru.tellevan.android.beam.core.MTTUri;
import ru.tellevan.android.beam.core.MessageStatus;
import ru.tellevan.android.beam.core.OnlineStatus;
import ru.tellevan.android.beam.fragments.messages.BeamChatUtils;

/** The rules the chat and the conversation list rest on: message order, date rows, recipients, URIs. */
public class MessageRulesTest {

	/**
	 * One day in milliseconds is 86,400,000. The L makes the product a long.
	 */
	private static final long DAY = 24 * 3600 * 1000L;
	private static final long NOON = 1765886400000L; // 2025-12-16 12:00 UTC

	private static MTTPhoneMessage message(String text, long time, MessageStatus status) {
		return new MTTPhoneMessageItem("tel:+12025550147", 1, 1, status, time, text);
	}

	@Test
	public void chatShowsOldestFirstWithADateRowBeforeEachDay() {
		List<MTTPhoneMessage> stored = new ArrayList<MTTPhoneMessage>(Arrays.asList(
				message("b", NOON + DAY, MessageStatus.Readed), message("a", NOON, MessageStatus.Readed),
				message("c", NOON + DAY + 60000, MessageStatus.Readed)));
		// The sort is ascending by time: a at NOON, b a day later, then c one minute after b.
		Collections.sort(stored, MTTPhoneMessage.lastOnBottom);

		StringBuilder rows = new StringBuilder();
		// Each row is either a message (A) or a Calendar date header (B). A header goes before the
		// first message of each day, so b and c share one header.
		for (EitherSelectable<MTTPhoneMessage, Calendar> row : BeamChatUtils.mttMessagesToNDChatMessages(stored)) {
			rows.append(row.isA() ? row.getA().getMessage() : "[" + row.getB().get(Calendar.DAY_OF_MONTH) + "]");
		}
		// The expected day numbers come from Calendar.getInstance(), so they follow the JVM's
		// default time zone rather than a fixed value.
		Calendar first = Calendar.getInstance();
		first.setTimeInMillis(NOON);
		Calendar second = Calendar.getInstance();
		second.setTimeInMillis(NOON + DAY);
		assertEquals("[" + first.get(Calendar.DAY_OF_MONTH) + "]a[" + second.get(Calendar.DAY_OF_MONTH) + "]bc", rows.toString());
	}

	@Test
	public void conversationShowsItsNewestMessageAndUnreadOnesComeFirst() {
		Conversation read = new Conversation("tel:+12025550147", null, "Anna", new ArrayList<MTTPhoneMessage>(Arrays.asList(
				message("new", NOON + 1000, MessageStatus.Readed), message("old", NOON, MessageStatus.Readed))), null,
				OnlineStatus.Offline, -1L);
		// After sorting, the last message text is the newest one, at NOON + 1000, even though it
		// was listed first.
		read.sortMessagesByDate();
		assertEquals("new", read.getLastMessageText());

		Conversation unread = new Conversation("tel:+79035551234", null, "Oleg", new ArrayList<MTTPhoneMessage>(Arrays.asList(
				message("older but unread", NOON - DAY, MessageStatus.Received))), null, OnlineStatus.Offline, -1L);
		List<Conversation> list = new ArrayList<Conversation>(Arrays.asList(read, unread));
		// lastOnTop puts the conversation with an unread message first, even though that message
		// is a day older.
		Collections.sort(list, Conversation.lastOnTop);
		assertEquals(unread, list.get(0));
		// A Received message counts as unread, and Readed ones do not.
		assertEquals(1, unread.getUnreadMessages());
	}

	@Test
	public void recipientsMustBeNumbers() {
		// Spaces, brackets and dashes are allowed, and a blank entry does not make the list
		// invalid.
		assertTrue(BeamChatUtils.phonesAreValid(Arrays.asList("+1 (202) 555-0147", " 79035551234", " ")));
		// One entry that is not a number fails the whole list.
		assertFalse(BeamChatUtils.phonesAreValid(Arrays.asList("+12025550147", " Bob")));
	}

	@Test
	public void uriForms() {
		// Bare digits get "tel:+". The spaces and dash are dropped from " 8 903 555-12-34", and
		// its leading 8 becomes 7, giving tel:+79035551234.
		assertEquals(Arrays.asList("tel:+12025550147", "tel:+79035551234"),
				BeamChatUtils.getUrisFromPhones(Arrays.asList("12025550147", " 8 903 555-12-34")));
		// A value that is already a tel: URI comes back unchanged.
		assertEquals("tel:+12025550147", MTTUri.uriFromTelephone("tel:+12025550147"));
		assertEquals("+12025550147", MTTUri.getLogin("tel:+12025550147"));
		// getLogin takes what follows "tel:", or the user part of a sip: address before "@".
		assertEquals("883140000000147", MTTUri.getLogin("sip:883140000000147@sip.example"));
		assertTrue(MTTUri.addressIsPhone("sip:883140000000147@sip.example"));
		// A sip: address counts as a phone only when its user part is a number.
		assertFalse(MTTUri.addressIsPhone("sip:anna@sip.example"));
		// With an empty number list, the opponent's phone URL falls back to the given address.
		assertEquals("tel:+12025550147", BeamChatUtils.getChatOpponentData("tel:+12025550147",
				new ArrayList<ru.tellevan.android.beam.contacts.BeamNumber>()).getPhoneUrl());
	}

	@Test
	public void messageDateComesFromItsTimeFieldNotFromTheText() {
		// The time field is in seconds: 1500 becomes 1,500,000 ms.
		Message message = new Message("message:what time is it;time:1500;");
		assertEquals("what time is it", message.getText());
		assertEquals(1500000L, message.getDate());
	}
}
