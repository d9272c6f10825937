/*
 * Exercises calling end to end on a simulated phone: the keypad, outgoing Beam and paid calls,
 * calls handed in by other apps or the phone's dialer, incoming calls, the empty-balance refill
 * gate and call notifications. Before each test the device reports telephony and contacts are
 * seeded from a stub file, so names such as Anna Smith and Ivan Petrov resolve. Other customers
 * are set up on the stub server over JSON-RPC through register and rpc. The engine stub is driven
 * directly to ring, answer or end calls. Results are read from views, notifications, started
 * intents and BeamCallManager's call log.
 */
package ru.tellevan.android.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import ru.tellevan.android.beam.call.BeamCallManager;
import ru.tellevan.android.beam.core.CallDirection;
import ru.tellevan.android.beam.core.MTTPhoneCallLog;
import ru.tellevan.android.beam.stubs.engine.MTTPhoneEngine;
import ru.tellevan.android.beam.stubs.host.HostWorld;
import ru.tellevan.android.beam.stubs.providers.HostProviders;

/**
 * The keypad, outgoing and incoming calls, the balance gate and the call notifications.
 * Native graphics: the number field fits its text by measuring it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallJobsTest extends AppCase {

	/**
	 * Application context, set before each test and used for system services and string resources.
	 */
	private Context app;

	@Before
	public void phoneWithContacts() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Reports the telephony feature as present on the simulated device.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		// Loads the device's contacts from a text file; caller names asserted later come from it.
		HostProviders.seedContacts(new File("stubs/contacts.txt"));
	}

	@Test
	public void keypadShowsFlagRateBeamBadgeAndBalance() throws Exception {
		register("12025550121", false);
		register("12025550147", false);
		signIn("2025550120");
		assertEquals("Balance: 0.00 USD", text("balance_title_text"));
		// A Beam contact's rate that failed while the server was off is asked for again once it is back.
		device.tap("beam_contacts_button");
		device.waitMs(1500);
		device.tap("beam_keypad_button");
		device.waitMs(500);
		// With the server down the rate lookup fails and the placeholder stays. Typing the same
		// number again once the server is back fetches the 0.0 rate of a Beam number.
		world.command("server", "down");
		device.type("numberText", "12025550147");
		device.waitMs(2500);
		assertEquals("Price per minute: ...", text("tariff_text"));
		world.command("server", "up");
		device.type("numberText", "12025550147");
		device.waitMs(2500);
		assertEquals("Price per minute: 0.0 USD", text("tariff_text"));
		// Clears the field before the next number is tapped in digit by digit.
		device.type("numberText", "");

		for (char digit : "79123456789".toCharArray()) {
			device.tap("key" + digit);
		}
		device.waitMs(2500);
		// Eleven digits starting with 7 are grouped as 7 (912) 345-67-89. Delete removes only the
		// last digit and keeps the grouping of the rest.
		assertEquals("7 (912) 345-67-89", text("numberText"));
		assertTrue(shown("flag"));
		assertEquals("Price per minute: 0.06 USD", text("tariff_text"));
		// A non-Beam number shows its country flag and a paid rate, but no Beam badge.
		assertFalse(shown("beam_flag"));
		device.tap("delete_btn");
		assertEquals("7 (912) 345-67-8", text("numberText"));

		device.type("numberText", "12025550121");
		device.waitMs(2500);
		assertTrue(shown("beam_flag"));
		assertEquals("Price per minute: 0.0 USD", text("tariff_text"));
		device.tap("add_contact_btn");
		device.waitMs(200);
		// The last started intent is the contact editor, which receives the number with a leading
		// plus.
		Intent editor = device.othersStarted.get(device.othersStarted.size() - 1);
		assertEquals(Intent.ACTION_INSERT, editor.getAction());
		assertEquals("+12025550121", editor.getStringExtra("phone"));
	}

	/** The call passes through its states into the call log. */
	@Test
	public void beamCallIsControlledFromTheCallScreenAndEndsInTheCallLog() throws Exception {
		// The returned SIP is kept to check the notification title and the callee in the log.
		String sip = register("12025550131", false);
		signIn("2025550130");
		device.type("numberText", "12025550131");
		device.waitMs(1500);
		device.tap("make_call_btn");
		device.waitMs(2500);
		assertEquals("Beam.", text("call_type"));
		assertEquals("Price per minute: 0.0 USD", text("call_tariff"));
		assertTrue(text("call_progress").startsWith("Calling"));

		// Once the engine stub answers, the progress text gives way to a timer starting at 00:0
		// and the balance line.
		MTTPhoneEngine.answerCall();
		device.waitMs(1500);
		assertTrue(text("call_time").startsWith("00:0"));
		assertEquals("Balance: 0.00 USD", text("beam_call_balance"));
		// While the call runs, the first notification is titled with the callee's SIP preceded by
		// a plus.
		Notification incall = device.notifications().get(0);
		assertEquals("+" + sip, incall.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		device.tap("beam_call_mic");
		assertTrue(MTTPhoneEngine.micMuted());
		device.tap("beam_call_loudspeaker");
		assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
		// Opening the DTMF pad and pressing 5 records the digit, which the call log returns at the
		// end.
		device.tap("beam_call_dtmf");
		device.tap("key5");
		device.tap("beam_call_contacts");
		device.waitMs(500);
		assertTrue(shown("beam_contact_listview"));
		device.key("back");
		device.waitMs(500);
		// Coming back from the contacts list keeps the mute button selected.
		assertTrue(device.find("beam_call_mic").isSelected());
		// Hanging up unmutes the microphone and removes the call screen and its notification. It
		// leaves an outgoing, successful log entry.
		device.tap("decline_button");
		device.waitMs(1000);
		assertFalse(MTTPhoneEngine.micMuted());

		assertFalse(shown("call_time"));
		assertFalse(BeamCallManager.inCall());
		assertTrue(device.notifications().isEmpty());
		MTTPhoneCallLog log = lastLog();
		assertEquals(CallDirection.Outgoing, log.getDirection());
		assertEquals(MTTPhoneCallLog.CallStatus.Sucess, log.getStatus());
		assertEquals(sip, log.getTo().getUserName().replace("+", ""));
		assertEquals("5", log.getDtmf());
	}

	@Test
	public void callIntentFromAnotherAppPlacesAPaidCall() throws Exception {
		// Registers with credit first, so the balance is not empty when the paid call is placed.
		register("12025550140", true);
		signIn("2025550140");
		// An ACTION_CALL intent from outside the app. The name comes from the seeded contacts, and
		// the call type text stays empty for a non-Beam call.
		device.deliver(new Intent(Intent.ACTION_CALL, Uri.parse("tel:+12025550147")));
		device.waitMs(3000);
		assertEquals("Anna Smith", text("display_name"));
		assertEquals("", text("call_type"));
		assertTrue(BeamCallManager.inCall());

		MTTPhoneEngine.endCall();
		device.waitMs(1000);
		assertFalse(shown("display_name"));
		assertEquals("+12025550147", lastLog().getTo().getUserName());
	}

	@Test
	public void paidCallWithEmptyBalanceOffersRefill() throws Exception {
		// A fresh account holds no credit, so the paid call is stopped by a dialog instead of
		// being placed.
		signIn("2025550150");
		device.type("numberText", "79123456789");
		device.waitMs(1500);
		device.tap("make_call_btn");
		device.waitMs(2500);
		assertEquals("Balance is empty", text("dialog_title"));
		assertFalse(BeamCallManager.inCall());

		// Refill leads to the Play purchase buttons on the balance page, not to the call screen.
		device.tap("Refill");
		device.waitMs(500);
		assertFalse(shown("call_progress"));
		assertTrue(shown("play_small"));
	}

	@Test
	public void callIntentWithoutConnectionShowsOfflineDialog() throws Exception {
		signIn("2025550155");
		device.shutdown();
		// An ACTION_CALL launched after device.shutdown() brings up the offline dialog and starts
		// no call.
		device.launch(new Intent(Intent.ACTION_CALL, Uri.parse("tel:+12025550147")));
		device.waitMs(100);
		assertEquals(app.getString(R.string.beam_offline_call_title), text("dialog_title"));
		assertFalse(BeamCallManager.inCall());
	}

	@Test
	public void incomingCallsAreAnsweredDeclinedOrMissed() throws Exception {
		signIn("2025550160");
		// Empties the call log, so the missed-call count starts from zero.
		for (MTTPhoneCallLog log : BeamCallManager.getCallLogs()) {
			BeamCallManager.deleteCallLog(log.getId());
		}
		// A ringing call ended without an answer counts as missed and posts a notification whose
		// text is the caller's name.
		MTTPhoneEngine.incomingCall("+12025550147");
		device.waitMs(1500);
		MTTPhoneEngine.endCall();
		device.waitMs(1500);
		assertEquals("1", text("beam_missed_calls_amount"));
		Notification missed = device.notifications().get(0);
		assertEquals("Anna Smith", missed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// While an answered call runs, a notification is titled with the caller's name; it goes
		// away when the call ends.
		MTTPhoneEngine.incomingCall("+79161234567");
		device.waitMs(1500);
		assertEquals("Ivan Petrov", text("display_name"));
		device.tap("accept_button");
		device.waitMs(1500);
		assertTrue(text("call_time").startsWith("00:0"));
		assertTrue(titles().contains("Ivan Petrov"));
		MTTPhoneEngine.endCall();
		device.waitMs(1000);
		assertFalse(shown("call_time"));
		assertFalse(titles().contains("Ivan Petrov"));

		// Declined before answering, the call ends and the log records Declined.
		MTTPhoneEngine.incomingCall("+79035551234");
		device.waitMs(1500);
		assertTrue(shown("accept_button"));
		device.tap("decline_button");
		device.waitMs(1000);
		assertFalse(BeamCallManager.inCall());
		assertFalse(shown("display_name"));
		assertEquals(MTTPhoneCallLog.CallStatus.Declined, lastLog().getStatus());
	}

	@Test
	public void incomingCallAfterARefusedCallShowsTheCaller() throws Exception {
		signIn("2025550140");
		// An outgoing call is tried, then left with back, and the history tab is opened. A later
		// incoming call must still bring up the caller's name.
		device.type("numberText", "12025550199");
		device.waitMs(1500);
		device.tap("make_call_btn");
		device.waitMs(2500);
		device.key("back");
		device.tap("beam_history_button");
		device.waitMs(500);

		MTTPhoneEngine.incomingCall("+79161234567");
		device.waitMs(1500);
		assertEquals("Ivan Petrov", text("display_name"));
	}

	@Test
	public void phoneDialerCallIsOfferedOverBeamOrPlacedAsUsual() throws Exception {
		signIn("2025550170");
		// A call from the phone's own dialer is held back. No phone call is made, and a dialog
		// offers it over Beam, quoting the number and its 0.02 USD rate.
		device.dial("+12025550147");
		device.waitMs(1500);
		assertTrue(device.phoneCalls.isEmpty());
		assertEquals(app.getString(R.string.beam_dialog_interception_standard_call_title), text("dialog_title"));
		assertTrue(text("dialog_text"), text("dialog_text").contains("12025550147") && text("dialog_text").endsWith("0.02 USD"));
		// Accepting places the call through Beam, as the call screen shows.
		device.tap(app.getString(R.string.beam_dialog_interception_standard_call_button_call));
		device.waitMs(500);
		assertEquals("Anna Smith", text("display_name"));
		MTTPhoneEngine.endCall();
		device.waitMs(1000);

		device.dial("+79035551234");
		device.waitMs(1500);
		// Cancelling lets the dialer place the call as usual, which phoneCalls records.
		device.tap(app.getString(R.string.beam_dialog_interception_standard_call_button_cancel));
		device.waitMs(500);
		assertEquals(Arrays.asList("+79035551234"), device.phoneCalls);
	}

	@Test
	public void testContactIsCalled() throws Exception {
		register("12025550180", true);
		signIn("2025550180");
		device.tap("beam_contacts_button");
		device.waitMs(1000);
		// Tapping the test call entry in the contacts list calls a remote number that contains
		// 70000000001.
		device.tap("Beam test call");
		device.waitMs(3000);
		assertEquals("Beam test call", text("display_name"));
		assertTrue(BeamCallManager.getRemoteNumber().contains("70000000001"));
		device.tap("decline_button");
		device.waitMs(500);
	}

	/**
	 * Takes the last entry of getCallLogs as the newest; on an empty log, get(-1) throws.
	 */
	private MTTPhoneCallLog lastLog() {
		List<MTTPhoneCallLog> logs = BeamCallManager.getCallLogs();
		return logs.get(logs.size() - 1);
	}

	/**
	 * Joins every notification title with ';', so a test can check whether a name is among them.
	 */
	private String titles() {
		StringBuilder titles = new StringBuilder();
		for (Notification n : device.notifications()) {
			titles.append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(';');
		}
		return titles.toString();
	}

	/** Another phone registers with the server (with 5 USD paid in if asked); returns its Beam number. */
	static String register(String phone, boolean credit) throws Exception {
		// Follows the server's sign-up order: request a check code, read it back from the stub
		// server, register with it, then fetch account data for the token and SIP.
		rpc("sendCheckCode", phone);
		String code = HostWorld.server().getLastCheckCode(phone);
		rpc("registerCustomer", phone, "", "en", "USD", code, new JSONObject());
		JSONObject account = rpc("getMyAccountData", phone, code).getJSONObject("result");
		// Credit is posted as a Play-style payment. The purchase JSON names the small product with
		// the phone as order id, is Base64-encoded and is sent with the account token.
		if (credit) {
			String purchase = new JSONObject().put("PurchaseData",
					new JSONObject().put("productId", "beam_payment_small").put("orderId", phone)).toString();
			rpc("setPayment", phone, "AMOUNT", Base64.getEncoder().encodeToString(purchase.getBytes(StandardCharsets.UTF_8)),
					"googleplay", account.getString("token"));
		}
		return account.getString("sip");
	}

	/**
	 * Sends a JSON-RPC 2.0 request with the params as a positional array and parses the whole
	 * reply; callers read its result field. An HTTP error status makes getInputStream throw.
	 */
	private static JSONObject rpc(String method, Object... params) throws Exception {
		JSONObject body = new JSONObject().put("jsonrpc", "2.0").put("id", 1).put("method", method)
				.put("params", new JSONArray(Arrays.asList(params)));
		HttpURLConnection http = (HttpURLConnection) new URL(HostWorld.server().getUrl()).openConnection();
		// setDoOutput makes HttpURLConnection send a body, which turns the request into a POST.
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}
}
