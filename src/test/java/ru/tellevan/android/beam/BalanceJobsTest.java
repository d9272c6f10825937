/*
 * Drives the signed-in app through its balance screen to check three refill paths: a Play purchase
 * that the payment stub leaves unpaid, a paid purchase whose amount shows after a call, and two
 * web payment pages. Each test signs in with its own phone number, opens the balance page from the
 * menu and taps a payment button. It then checks captured log output, dialogs, the copied login
 * and the intents started. TestPayment.paid is static, so it carries over between tests until the
 * @After hook resets it.
 */
package ru.tellevan.android.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import ru.tellevan.android.beam.stubs.engine.MTTPhoneEngine;
import ru.tellevan.android.beam.stubs.host.HostWorld;
import ru.tellevan.android.beam.utl.TestPayment;

/** The balance, refills through Play billing and through web payment pages. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BalanceJobsTest extends AppCase {

	/**
	 * Resets the static payment flag after every test, so a paid purchase in one test cannot make
	 * the next one see its purchase as paid.
	 */
	@After
	public void unpaid() {
		TestPayment.paid = false;
	}

	/**
	 * Joins every message Robolectric captured under the tag, one per line, so an assertion can
	 * search the whole log with contains.
	 */
	private String logs(String tag) {
		StringBuilder hits = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			hits.append(item.msg).append('\n');
		}
		return hits.toString();
	}

	/**
	 * The waits let the menu and then the balance screen appear before the caller taps a payment
	 * button.
	 */
	private void openBalance() throws Exception {
		device.key("menu");
		device.waitMs(500);
		device.tap("balance");
		device.waitMs(1000);
	}

	@Test
	public void unpaidPlayPurchaseIsReportedAndLeavesTheBalance() throws Exception {
		signIn("2025550110");
		openBalance();

		device.tap("play_small");
		device.waitMs(1000);

		// The inventory query must have finished first. The GAv3 error event names the unpaid
		// product, and having no consumed( event means the purchase was not used up.
		assertTrue(logs("BEAM_IAP").contains("Initial inventory query finished."));
		assertTrue(logs("GAv3").contains("iap_error(iabresult:_purchase_unpaid:_beam_payment_small"));
		assertFalse(logs("GAv3").contains("consumed("));
		assertFalse(shown("dialog_title"));
	}

	/** A paid purchase is consumed and sent to setPayment; the balance after the next call shows it. */
	@Test
	public void paidPurchaseReachesTheBalanceShownAfterACall() throws Exception {
		// Set before sign-in, so the purchase this test starts is reported as paid.
		TestPayment.paid = true;
		signIn("2025550111");
		assertEquals("Balance: 0.00 USD", text("balance_title_text"));
		openBalance();

		device.tap("play_medium");
		device.waitMs(1500);
		// The medium product is consumed and confirmed; the single button then closes the
		// confirmation dialog.
		assertTrue(logs("GAv3").contains("consumed(beam_payment_medium)"));
		assertTrue(logs("GAv3").contains("purchase_confirmed"));
		device.tap("single_button");

		// A call to a Beam number, which is free: the balance the app holds is still the old one.
		HostWorld.server().registerOther("12025550199", "881000199");
		device.tap("beam_keypad_button");
		device.waitMs(500);
		for (char digit : "12025550199".toCharArray()) {
			device.tap("key" + digit);
		}
		device.tap("make_call_btn");
		device.waitMs(3000);
		// The call is answered and then ended through the engine stub, and both steps are asserted
		// to succeed.
		assertTrue(MTTPhoneEngine.answerCall());
		device.waitMs(1000);
		assertTrue(MTTPhoneEngine.endCall());
		device.waitMs(3000);

		// After the call the title shows the 10.00 USD that the medium purchase added, and the
		// menu's balance value agrees.
		assertEquals("Balance: 10.00 USD", text("balance_title_text"));
		device.key("menu");
		device.waitMs(500);
		assertEquals("10.00 USD", text("balance_value"));
	}

	@Test
	public void webPaymentsOpenTheirPagesWithTheLogin() throws Exception {
		signIn("2025550112");
		// Read before the balance page opens, since the clipboard and the PayPal link are both
		// checked against this login.
		String login = PhonePreferenceManager.getCurrentLogin(RuntimeEnvironment.getApplication());
		openBalance();

		device.tap("payment_paypal5");
		device.waitMs(200);
		// Tapping Visa copies the login to the clipboard; its dialog's single button then opens
		// the page.
		device.tap("payment_visa");
		device.waitMs(200);
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(login, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		device.tap("single_button");
		device.waitMs(200);

		// The PayPal page is started first and the Visa page second, each as an ACTION_VIEW
		// intent. The PayPal link ends with the login prefixed by "a".
		List<Intent> pages = device.othersStarted;
		assertEquals(2, pages.size());
		assertEquals(Intent.ACTION_VIEW, pages.get(0).getAction());
		assertTrue(pages.get(0).getDataString().startsWith("https://www.paypal.com/"));
		assertTrue(pages.get(0).getDataString().endsWith("item_number=a" + login));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.PAYMENT_VISA_URL), pages.get(1).getDataString());
	}
}
