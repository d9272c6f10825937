/*
 * Drives the settings screen on the simulated device and checks each choice twice: in the
 * preference's summary text, read as title, newline, value, and in what it changed behind the
 * screen. Behind the screen means stored preferences or the phone service's registration state.
 * Each test signs in a fresh number, then reaches the screen through the menu key and the settings
 * item. Fixed waits let server round trips and dialogs finish before anything is read.
 */
package ru.tellevan.android.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import ru.tellevan.android.beam.fragments.settings.SettingsData;

/** The settings screen. */
public class SettingsJobsTest extends AppCase {

	/**
	 * The Robolectric application context, used to read back what the screens stored.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The waits give the menu, then the settings screen, time to show before the next tap.
	 */
	private void openSettings() throws Exception {
		device.key("menu");
		device.waitMs(500);
		device.tap("settings");
		device.waitMs(1000);
	}

	@Test
	public void numberToCallFromIsChosenOnTheServer() throws Exception {
		signIn("2025550130");
		openSettings();
		// Right after sign-in the summary shows the signed-in number with country code 1 and no
		// plus.
		assertEquals("Number to call from\n12025550130", text("number_to_call_pref"));
		// The current login is both the label tapped in the chooser and the value expected in the
		// summary afterwards.
		String login = PhonePreferenceManager.getCurrentLogin(context);

		device.tap("number_to_call_pref");
		device.waitMs(300);
		device.tap(login);
		device.waitMs(1000);
		assertEquals("Number to call from\n" + login, text("number_to_call_pref"));

		// The menu asks the server again (getANumber): it keeps the Beam number.
		device.key("menu");
		device.waitMs(1000);
		device.tap("settings");
		device.waitMs(1000);
		// Even after the screen is rebuilt from the server's answer, the summary must still show
		// the chosen login.
		assertEquals("Number to call from\n" + login, text("number_to_call_pref"));
	}

	@Test
	public void emailForCallDetailsIsSavedAndAnInvalidOneRefused() throws Exception {
		signIn("2025550131");
		openSettings();
		device.tap("calls_detalisation_pref");
		device.waitMs(300);

		device.type("email_field", "not-an-address");
		device.tap("save_button");
		device.waitMs(1000);
		// An invalid address is refused: the error dialog's text ends with the expected code, and
		// the stored e-mail stays empty.
		assertTrue(text("dialog_text").endsWith("-32602"));
		device.tap("single_button");
		assertEquals("", SettingsData.getDetalisationEmail(context).toString());

		device.type("email_field", "me@mail.example");
		device.tap("save_button");
		device.waitMs(1000);
		// Back leaves the form so that the summary on the settings list can be read.
		device.key("back");
		device.waitMs(300);
		assertEquals("Call details by e-mail\nme@mail.example", text("calls_detalisation_pref"));
	}

	@Test
	public void changeOfMobileNumberRegistersTheNewOne() throws Exception {
		signIn("2025550132");
		openSettings();
		device.tap("change_mobile_pref");
		device.waitMs(300);
		// The change screen opens with the current number in plus form.
		assertEquals("+12025550132", text("phone_number"));

		device.tap("continue_button");
		device.waitMs(300);
		// The keypad must be gone before the new number is registered.
		assertFalse(shown("beam_keypad_button"));
		register("2025550139");

		// The new number replaces the stored one, the keypad's number field is back and the
		// service is registered again.
		assertEquals("12025550139", BeamPreferenceManager.getPhoneNoPlus(context));
		assertTrue(shown("numberText"));
		assertTrue(MTTPhoneService.getRegistrationState());
	}

	@Test
	public void themeAndPrefixAreChosenAndKept() throws Exception {
		signIn("2025550133");
		openSettings();
		device.tap("theme_pref");
		device.waitMs(300);
		device.tap("Light classic");
		device.tap("prefix_pref");
		device.waitMs(300);
		device.tap("810");
		device.waitMs(300);

		assertEquals("Theme\nLight classic", text("theme_pref"));
		assertEquals("International prefix\n810", text("prefix_pref"));
		// Both choices are stored as the value 1 under their preference keys, next to summaries
		// that show their labels.
		assertEquals(1, PhonePreferenceManager.getInt(R.string.pref_theme, 0, context));
		assertEquals(1, PhonePreferenceManager.getInt(R.string.pref_prefix_rule, 0, context));
	}

	/** The device is on a mobile network: Wi-Fi only takes the phone off the network until it is switched off. */
	@Test
	public void wifiOnlySwitchReachesTheEngine() throws Exception {
		signIn("2025550134");
		openSettings();

		device.tap("wifi_only_pref");
		device.waitMs(500);
		// The switch is read through its view's selected state; while it is on, the service drops
		// registration.
		assertTrue(device.find("wifi_only_pref").isSelected());
		assertFalse(MTTPhoneService.getRegistrationState());

		// A second tap turns the switch off, and registration comes back.
		device.tap("wifi_only_pref");
		device.waitMs(500);
		assertTrue(MTTPhoneService.getRegistrationState());
	}
}
