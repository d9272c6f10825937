/*
 * Walks the registration flow on the AppCase device: the phone screen with its country, currency
 * and offer checkbox, the code request to the stub server, the code screen, and the outcomes a
 * server reply can lead to. Tests read issued codes through HostWorld.server().getLastCheckCode,
 * under the full number with its country code. They check what the app stored through
 * RegistrationFragmentData, BeamJSONToken and the preference managers. requestCode stops on the
 * code screen, and tap waits 500 ms after each tap.
 */
package ru.tellevan.android.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import ru.tellevan.android.beam.fragments.registration.RegistrationFragmentData;
import ru.tellevan.android.beam.json.BeamJSONToken;
import ru.tellevan.android.beam.json.getSIPbyDEF.GetSIPbyDEFData;
import ru.tellevan.android.beam.stubs.host.HostWorld;


/** A new user registers, confirms the code and signs in to the SIP engine. */
public class RegistrationJobTest extends AppCase {

	/**
	 * The application context is used for all the preference and stored-data lookups.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void newUserRegistersAndSignsIn() throws Exception {
		signIn("2025550100");

		assertTrue(shown("numberText"));
		// After sign-in the engine is registered, a 64-character token is stored, the currency is
		// USD, and the e-mail preference is empty rather than null.
		assertTrue(MTTPhoneService.getRegistrationState());
		assertEquals(64, BeamJSONToken.getToken(context).length());
		assertEquals("USD", BeamPreferenceManager.getUserCurrency(context));
		assertEquals("", PhonePreferenceManager.getString(R.string.pref_email_details, null, context));
	}

	@Test
	public void pickedCountryAndCurrencyGoWithTheRequest() throws Exception {
		launch();
		tap("goodbye_button");
		tap("country_button");
		device.type("search_input", "Ger");
		device.waitMs(500);
		// Picking Germany fills the country code 49 and its currency, Euro.
		tap("Germany");
		assertEquals("49", text("country_code_field"));
		assertEquals("Euro", text("currency_text"));
		tap("currency_button");
		tap("US dollar");
		String dollar = text("currency_text");
		// The currency override survives a redelivered Intent, so the country's currency does not
		// overwrite it on resume.
		device.deliver(new Intent());
		assertEquals(dollar, text("currency_text"));
		device.type("phone_field", "15123456789");
		tap("offer_checkbox");
		tap("continue_button");
		device.waitMs(1000);

		assertTrue(shown("code_field"));
		RegistrationFragmentData saved = RegistrationFragmentData.getFromPreferences(context);
		// The saved number joins the country code and the typed number: "49" + "15123456789" =
		// "4915123456789". The currency is the override, not Euro.
		assertEquals("4915123456789", saved.getPhoneNoPlus());
		assertEquals("USD", saved.getCurrency());
		assertTrue(HostWorld.server().getLastCheckCode("4915123456789") != null);
		device.key("back");
		device.waitMs(500);
		// Back from the code screen keeps the chosen country.
		assertEquals("49", text("country_code_field"));
	}

	/** The full number, country code included, needs 7 digits, and the offer must be accepted. */
	@Test
	public void continueWaitsForAFullNumberAndTheAcceptedOffer() throws Exception {
		launch();
		tap("goodbye_button");
		tap("offer_checkbox");
		assertFalse(device.find("continue_button").isEnabled());
		// With the default code "1", "20255" makes 6 digits, one short of 7. "202555" makes 7, so
		// continue becomes enabled.
		device.type("phone_field", "20255");
		assertFalse(device.find("continue_button").isEnabled());
		device.type("phone_field", "202555");
		assertTrue(device.find("continue_button").isEnabled());
		// Unchecking the offer disables continue again, even with a full number.
		tap("offer_checkbox");
		assertFalse(device.find("continue_button").isEnabled());
	}

	@Test
	public void codeFromTheBeamSmsFillsTheConfirmation() throws Exception {
		requestCode("2025550101");
		// A code SMS from any other sender is ignored, so the field stays empty until the "Beam."
		// sender's SMS fills it with 4321.
		world.sms("+12025550999", "Your code 9876");
		device.waitMs(1000);
		assertEquals("", text("code_field"));

		world.sms("Beam.", "Beam code 4321");
		device.waitMs(1000);
		assertEquals("4321", text("code_field"));
	}

	@Test
	public void wrongCodeShowsTheWrongCodeDialog() throws Exception {
		requestCode("2025550102");
		// The server's real code with a "9" appended is sure to be wrong. It is looked up under
		// "1" plus the typed number.
		device.type("code_field", HostWorld.server().getLastCheckCode("12025550102") + "9");
		tap("confirm_button");
		device.waitMs(1000);

		assertEquals(context.getString(R.string.beam_wrong_code), text("dialog_text"));
		tap("single_button");
		// After the dialog, confirm is enabled again so the user can retry.
		assertTrue(device.find("confirm_button").isEnabled());
	}

	/** getSIPbyDEF -32005: a number the server knows is checked by code without registering again. */
	@Test
	public void knownNumberOnANewInstallSkipsRegistration() throws Exception {
		signIn("2025550103");
		device.shutdown();
		// Clearing the preferences mimics a fresh install while the server keeps the account.
		PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();

		signIn("2025550103");
		assertFalse(GetSIPbyDEFData.isRegistrationRequired(context));
		assertTrue(shown("numberText"));
	}

	@Test
	public void noServerShowsTheNoInternetDialog() throws Exception {
		launch();
		tap("goodbye_button");
		device.type("phone_field", "2025550104");
		tap("offer_checkbox");
		// The finally brings the server back up even if the tap throws, so later tests find it
		// running.
		world.command("server", "down");
		try {
			tap("continue_button");
			device.waitMs(1000);
		} finally {
			world.command("server", "up");
		}

		assertEquals(context.getString(R.string.beam_no_internet_connection_text), text("dialog_text"));
		tap("single_button");
		assertTrue(device.find("continue_button").isEnabled());
	}

	/** sendCheckCode refused (the server takes at most 15 digits): its message in a service-error dialog. */
	@Test
	public void refusedCheckCodeShowsTheServiceError() throws Exception {
		launch();
		tap("goodbye_button");
		// Fifteen typed digits plus the code "1" make 16, over the server's 15, so the request is
		// refused with Invalid phone number after the service-error text.
		device.type("phone_field", "202555010412345");
		tap("offer_checkbox");
		tap("continue_button");
		device.waitMs(1000);

		assertEquals(context.getString(R.string.beam_service_error) + "Invalid phone number", text("dialog_text"));
		// The app stays on the phone screen so the number can be corrected.
		assertTrue(shown("continue_button"));
	}

	/**
	 * Leaves the device on the code screen, with a code issued for "1" plus the number.
	 */
	private void requestCode(String number) throws Exception {
		launch();
		tap("goodbye_button");
		device.type("phone_field", number);
		tap("offer_checkbox");
		tap("continue_button");
		device.waitMs(1000);
	}

	/**
	 * Waits 500 ms after each tap for the screen to settle.
	 */
	private void tap(String key) throws Exception {
		device.tap(key);
		device.waitMs(500);
	}
}
