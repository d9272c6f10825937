/*
 * Runs the messaging screens end to end on the AppCase device. The @Before step seeds three
 * contacts, and each test signs in, drives the chat, SMS and conversation list with tap and
 * longTap, then reads the outcome from views, from the SMS store through sms(), from the clipboard
 * or from notifications. beamUser and rpc speak JSON-RPC straight to the stub server to create a
 * second registered user, whose login the engine stub can then send from. The last test checks
 * NDAdvancedAdapter on its own.
 */
package ru.tellevan.android.beam;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import ru.tellevan.android.beam.stubs.engine.MTTPhoneEngine;
import ru.tellevan.android.beam.stubs.host.HostWorld;
import ru.tellevan.android.beam.stubs.providers.HostProviders;

/** Chat, SMS, new messages, the conversation list, its badge, notifications, invite. */
public class MessagesJobsTest extends AppCase {

	@Before
	public void contacts() throws Exception {
		// seedContacts reads a file, so the "Name: +number" lines are written to a temporary one
		// first.
		File file = File.createTempFile("contacts", ".txt");
		Files.write(file.toPath(), "Anna Smith: +12025550147\nOleg Sidorov: +79035551234\nIvan Petrov: +79161234567\n".getBytes(UTF_8));
		HostProviders.seedContacts(file);
	}

	@Test
	public void chatWithBeamContactSendsOverTheEngineAndShowsTheAnswer() throws Exception {
		// The server outlives a test, so this number stays a Beam user's.
		String login = beamUser("79161234567");
		signIn("2025550100");
		device.waitMs(1500);
		tap("beam_messages_button");
		tap("chat_button");
		device.type("recipient", "+79161234567");
		device.type("input_text", "Hi over Beam");
		tap("send_beam_button");
		MTTPhoneEngine.incomingMessage(login, "Hello back");
		device.waitMs(300);

		assertEquals("Hi over Beam", text("outgoing_beam"));
		assertTrue(shown("status"));
		assertEquals("Hello back", text("incoming_text"));
		// Nothing lands in the sent SMS store, so the message went only through the engine.
		assertEquals("", sms("content://sms/sent"));
	}

	@Test
	public void smsToPhoneNumberAsksWhenPaidAndIsDelivered() throws Exception {
		signIn("2025550100");
		tap("open_close_button");
		tap("settings");
		// Turning on the paid-SMS prompt makes the send ask first, and OK lets it go through.
		tap("paid_sms_dialog_pref");
		tap("beam_messages_button");
		tap("chat_button");
		device.type("recipient", "+79035551234");
		device.type("input_text", "Paid one");
		tap("send_sms_button");
		assertEquals("Paid message", text("dialog_title"));
		tap("OK");

		assertEquals("Paid one", text("outgoing_sms"));
		assertEquals("+79035551234 Paid one", sms("content://sms/sent"));
	}

	@Test
	public void onlyFreeMessagesBlocksTheSms() throws Exception {
		signIn("2025550100");
		tap("open_close_button");
		tap("settings");
		// With free messages only, the SMS is refused with a dialog and nothing is stored as sent.
		tap("free_messages_only_pref");
		tap("beam_messages_button");
		tap("chat_button");
		device.type("recipient", "+79035551234");
		device.type("input_text", "Not sent");
		tap("send_sms_button");

		assertEquals("Only free messages", text("dialog_title"));
		assertEquals("", sms("content://sms/sent"));
	}

	@Test
	public void newMessageToSeveralPickedFromTheAutocompleteList() throws Exception {
		signIn("2025550100");
		tap("beam_messages_button");
		tap("chat_button");
		device.type("recipient", "Anna");
		device.waitMs(300);
		// The autocomplete row shows the matching contact's number under the name.
		assertEquals("+12025550147", text("phone_field"));
		tap("Anna Smith");
		// device.type replaces the field's text, so the current recipients are typed back in front
		// of "Oleg" to keep Anna.
		device.type("recipient", text("recipient") + "Oleg");
		device.waitMs(300);
		tap("Oleg Sidorov");
		// Each picked contact becomes its digits without the plus, followed by "; ".
		assertEquals("12025550147; 79035551234; ", text("recipient"));
		device.type("input_text", "Hello both");
		tap("send_sms_button");
		// Sending leaves new-message mode, so the recipient field is hidden.
		assertFalse(shown("recipient"));
		assertEquals("Hello both", text("outgoing_sms"));
		// The radio takes one SMS each 12 s.
		device.waitMs(12500);

		// There is one sent row per recipient, in the order they were picked.
		assertEquals("+12025550147 Hello both|+79035551234 Hello both", sms("content://sms/sent"));
	}

	@Test
	public void newMessageCapsTheTextToOneSmsAndRefusesInvalidRecipients() throws Exception {
		signIn("2025550100");
		tap("beam_messages_button");
		tap("chat_button");
		// new char[200] holds 200 '\0' characters, which the replace turns into 200 letters a.
		String ascii = new String(new char[200]).replace('\0', 'a');
		device.type("input_text", ascii);
		// Plain ASCII is capped at 160 characters, one SMS. A single Cyrillic letter switches the
		// text to the 70-character limit.
		assertEquals(160, text("input_text").length());
		device.type("input_text", "\u044f" + ascii);
		assertEquals(70, text("input_text").length());

		device.type("recipient", "+12025550147; Bob");
		tap("send_sms_button");
		// "Bob" is not a number, so the recipients are rejected with the Cannot send dialog.
		assertEquals("Cannot send", text("dialog_title"));
	}

	@Test
	public void incomingSmsShowsInTheListWithUnreadCountsUntilRead() throws Exception {
		signIn("2025550100");
		tap("beam_messages_button");
		world.sms("+79035551234", "Privet");
		device.waitMs(1000);
		// A single incoming SMS raises both the conversation's counter and the tab badge to 1.
		assertEquals("1", text("counter"));
		assertEquals("1", text("beam_missed_messages_amount"));

		tap("Oleg Sidorov");
		assertEquals("Privet", text("incoming_text"));
		device.key("back");
		device.waitMs(500);

		// After the chat is opened and left, the list shows the text, and both counts are gone.
		assertEquals("Privet", text("message"));
		assertFalse(shown("counter"));
		assertFalse(shown("beam_missed_messages_amount"));
	}

	@Test
	public void longPressCopiesResendsAndRemovesThenRemoveAllAsks() throws Exception {
		signIn("2025550100");
		world.sms("+12025550147", "First");
		world.sms("+12025550147", "Second");
		world.sms("+12025550147", "Third");
		device.waitMs(1000);
		tap("beam_messages_button");
		tap("Anna Smith");
		longTap("First");
		tap("Copy");
		// Copy puts the message text on the application's clipboard.
		assertEquals("First", ((ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		longTap("Second");
		tap("Remove");
		assertFalse(shown("Second"));
		// Remove deletes the message from the device's inbox too, not only from the chat.
		assertEquals("+12025550147 First|+12025550147 Third", sms("content://sms/inbox"));

		tap("menu_button");
		tap("Remove all messages");
		// Remove all asks first, and button_left confirms. The inbox is then empty.
		tap("button_left");
		assertFalse(shown("incoming_text"));
		assertEquals("", sms("content://sms/inbox"));

		world.sms("+12025550147", "Again");
		device.waitMs(1000);
		// An SMS that arrives after the clearing shows in the same open chat.
		assertEquals("Again", text("incoming_text"));
		longTap("Again");
		tap("Resend");
		// Resend opens new-message mode with the old text already in the input.
		assertTrue(shown("recipient"));
		assertEquals("Again", text("input_text"));
	}

	@Test
	public void chatMessageInTheBackgroundNotifiesAndOpensItsChat() throws Exception {
		signIn("2025550100");
		device.waitMs(1500);
		device.key("back");
		device.waitMs(500);
		// Back from the main screen leaves no activity, so the next message arrives with the app
		// in the background.
		assertEquals(null, device.activity());

		// The sender is no seeded contact, so the chat opened from the notification is titled
		// Unknown number.
		MTTPhoneEngine.incomingMessage("883140000000999", "Are you there?");
		device.waitMs(500);
		assertEquals(1, device.notifications().size());
		device.openNotification(0);
		device.waitMs(1000);

		assertEquals("Unknown number", text("title"));
		assertEquals("Are you there?", text("incoming_text"));
	}

	@Test
	public void inviteFromTheSideMenuOffersTheInvitationText() throws Exception {
		signIn("2025550100");
		tap("open_close_button");
		// The started activity is read at once from the shadow application. The chooser wraps the
		// ACTION_SEND intent in EXTRA_INTENT.
		device.tap("invite");

		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent invite = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, invite.getAction());
		assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).length() > 0);
	}

	/**
	 * Every tap in this class is followed by a 300 ms wait for the UI to settle.
	 */
	private void tap(String key) throws Exception {
		device.tap(key);
		device.waitMs(300);
	}

	/**
	 * Finds the view by its key and long-presses it, then waits the same 300 ms.
	 */
	private void longTap(String key) throws Exception {
		device.tap(device.find(key), true);
		device.waitMs(300);
	}

	/** Messages in the device's SMS store at this URI, oldest first: "address body|...". */
	private static String sms(String uri) {
		// Column 0 is the address and column 1 the body, sorted by _id. An empty store gives "".
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.parse(uri), new String[] { "address", "body" }, null, null, "_id");
		StringBuilder rows = new StringBuilder();
		while (cursor.moveToNext()) {
			rows.append(rows.length() > 0 ? "|" : "").append(cursor.getString(0)).append(' ').append(cursor.getString(1));
		}
		cursor.close();
		return rows.toString();
	}

	/** Another person registers this phone with Beam; gives their SIP login. */
	private static String beamUser(String phone) throws Exception {
		// sendCheckCode makes the server issue a code, which is read from the stub server instead
		// of an SMS and then passed to registerCustomer. getMyAccountData returns the account,
		// whose sip field is the login.
		rpc("sendCheckCode", new JSONArray().put(phone));
		String code = HostWorld.server().getLastCheckCode(phone);
		rpc("registerCustomer", new JSONArray().put(phone).put("").put("en").put("USD").put(code).put(new JSONObject()));
		return rpc("getMyAccountData", new JSONArray().put(phone).put(code)).getString("sip");
	}

	private static JSONObject rpc(String method, JSONArray params) throws Exception {
		// Posts one JSON-RPC 2.0 request with positional params and returns its result object. An
		// error reply has no result, so getJSONObject throws and fails the test.
		HttpURLConnection connection = (HttpURLConnection) new URL(HostWorld.server().getUrl()).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(new JSONObject().put("jsonrpc", "2.0").put("id", 1).put("method", method)
				.put("params", params).toString().getBytes(UTF_8));
		return new JSONObject(new String(connection.getInputStream().readAllBytes(), UTF_8)).getJSONObject("result");
	}

	/** A chat row added off the UI thread is counted only once the UI thread shows it and tells the list. */
	@Test
	public void rowAddedOffTheUiThreadIsCountedWithItsNotification() throws Exception {
		// The adapter is built on a bare Activity with an empty list.
		final NDAdvancedAdapter<String> adapter = new NDAdvancedAdapter<String>(
				Robolectric.buildActivity(android.app.Activity.class).setup().get(), 0, new ArrayList<String>(), null, null, null);
		Thread service = new Thread() {
			@Override
			public void run() {
				adapter.addNewItem("Hello");
			}
		};
		service.start();
		// join makes sure addNewItem has returned before the count is read.
		service.join();
		// The count is still 0 because the add was posted to the main looper, not applied on the
		// calling thread.
		assertEquals(0, adapter.getCount());
		// Running the main looper's pending work applies the posted add, and the count becomes 1.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, adapter.getCount());
	}
}
