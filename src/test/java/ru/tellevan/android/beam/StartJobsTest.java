/*
 * Checks the app's start paths on the simulated device: a first launch through splash and intro
 * pages to registration, and a relaunch after sign-in. It also covers boot broadcasts and the two
 * ways out, exit from the menu and back. State between steps lives in stored preferences and in
 * whether the phone service runs. Several tests therefore shut the device down and start again to
 * show what survives.
 */
package ru.tellevan.android.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import ru.tellevan.android.beam.event.Event;
import ru.tellevan.android.beam.event.EventListener;
import ru.tellevan.android.beam.system.LoginAttemptData;
import ru.tellevan.android.beam.system.LoginAttemptListener;
import ru.tellevan.android.beam.system.StartUpManager;

/** Launch, intro pages, the start screen, boot start and exit. */
public class StartJobsTest extends AppCase {

	@Test
	public void firstRunShowsSplashThenIntroPagesThenRegistration() throws Exception {
		// A launcher intent, as the home screen sends, so the splash shows first.
		device.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		assertTrue(shown("Connecting…"));

		// After 2.5 s the splash is gone and the intro pager shows.
		device.waitMs(2500);
		assertFalse(shown("Connecting…"));
		ViewPager pager = (ViewPager) device.find("pager");
		// Two taps move from page 0 to page 2; back then steps to page 1 rather than leaving.
		tap("right_button");
		tap("right_button");
		assertEquals(2, pager.getCurrentItem());
		device.key("back");
		assertEquals(1, pager.getCurrentItem());
		// The goodbye button ends the intro and leads to registration, not to the keypad.
		tap("goodbye_button");

		assertFalse(shown("pager"));
		assertTrue(shown("continue_button"));
		assertFalse(shown("beam_keypad_button"));
	}

	@Test
	public void backOnFirstIntroPageExitsAndStopsTheService() throws Exception {
		launch();
		device.key("back");
		device.waitMs(100);

		// On page 0 back has no page to return to, so the activity finishes and the service stops.
		assertNull(device.activity());
		assertFalse(device.serviceRunning(MTTPhoneService.class));
	}

	@Test
	public void relaunchOnceSignedInShowsTheKeypadOnline() throws Exception {
		signIn("2025550110");
		// Shutdown drops the running app so the launch below starts from stored state only.
		device.shutdown();

		launch();
		device.waitMs(500);
		assertTrue(shown("numberText"));
		assertFalse(shown("pager"));
		assertTrue(MTTPhoneService.getRegistrationState());
	}

	/** The first sign-in ends the first launch, after which boot starts the service (unless autostart is off). */
	@Test
	public void bootStartsTheServiceOnlyAfterTheFirstSignIn() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// With fresh preferences there is no successful login yet, so boot leaves the service
		// stopped.
		assertTrue(PhonePreferenceManager.isFirstLaunch(context));
		assertFalse(PhonePreferenceManager.isSucessfulLoginHappened(context));
		boot();
		assertFalse(device.serviceRunning(MTTPhoneService.class));

		signIn("2025550111");
		assertFalse(PhonePreferenceManager.isFirstLaunch(context));
		assertTrue(PhonePreferenceManager.isSucessfulLoginHappened(context));
		device.shutdown();
		boot();
		assertTrue(device.serviceRunning(MTTPhoneService.class));

		device.shutdown();
		// With autostart off, boot leaves the service stopped even after a sign-in.
		PhonePreferenceManager.putBoolean(R.string.pref_autostart_key, false, context);
		boot();
		assertFalse(device.serviceRunning(MTTPhoneService.class));
	}

	/** A login whose account the phone core refuses (it has no user name) is not a successful login. */
	@Test
	public void loginTheCoreRefusesIsNotRememberedAsSuccessful() throws Exception {
		launch();
		Context context = RuntimeEnvironment.getApplication();
		// A start-up manager is built directly here, so its login-attempt listeners can be fed an
		// attempt with an empty user name.
		StartUpManager startUp = new StartUpManager(context, new Handler());
		for (EventListener<?> listener : startUp.getEventNode().getEventListeners()) {
			if (listener instanceof LoginAttemptListener) {
				((LoginAttemptListener) listener).onEventReceived(new Event<LoginAttemptData>(new LoginAttemptData("", "secret")));
			}
		}
		// The core refuses that attempt, so the successful-login flag stays false.
		assertFalse(PhonePreferenceManager.isSucessfulLoginHappened(context));
	}

	@Test
	public void exitFromTheMenuStopsTheServiceAndFinishes() throws Exception {
		signIn("2025550112");
		device.key("menu");
		device.waitMs(500);
		tap("exit");

		assertNull(device.activity());
		assertFalse(device.serviceRunning(MTTPhoneService.class));
	}

	@Test
	public void backOnTheKeypadFinishesAndKeepsTheService() throws Exception {
		signIn("2025550113");
		device.key("back");
		device.waitMs(100);

		assertNull(device.activity());
		// Unlike exit from the menu, back on the keypad finishes the activity but leaves the
		// service running.
		assertTrue(device.serviceRunning(MTTPhoneService.class));
	}

	/**
	 * Taps the view, then waits half a second for the screen to react.
	 */
	private void tap(String key) throws Exception {
		device.tap(key);
		device.waitMs(500);
	}

	private void boot() throws Exception {
		// Sends the boot-completed broadcast as the system would after a restart; the short wait
		// lets the receiver act.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		device.waitMs(100);
	}
}
