/*
 * Drives the app through AppCase's launch, signIn and register helpers and checks effects beyond
 * the screen: registration state and presence on MTTPhoneEngine, screen broadcasts, the
 * boot-started notification service, an FTP log upload, analytics hits read back from the log, and
 * the stored version. AppCase starts a fresh host before each test.
 */
package ru.tellevan.android.beam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import ru.tellevan.android.beam.ftp.LogSaverData;
import ru.tellevan.android.beam.ftp.LogSaverTask;
import ru.tellevan.android.beam.stubs.engine.MTTPhoneEngine;
import ru.tellevan.android.beam.stubs.ftp.LocalFtpServer;

/** The phone service and the app's other background parts. */
public class BackgroundJobsTest extends AppCase {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Hits are read from the messages logged under the "GAv3" tag and joined with newlines, so one
	 * contains check can match any single hit.
	 */
	private String analytics() {
		StringBuilder hits = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv3")) {
			hits.append(item.msg).append('\n');
		}
		return hits.toString();
	}

	@Test
	public void phoneServiceRegistersAndPublishesPresence() throws Exception {
		launch();
		assertFalse(MTTPhoneService.getRegistrationState());
		device.tap("goodbye_button");
		register("2025550150");

		assertTrue(MTTPhoneService.getRegistrationState());
		assertEquals(0, ((ImageView) device.find("logo")).getDrawable().getLevel());
		assertTrue(MTTPhoneEngine.presencePublishes() > 0);
	}

	@Test
	public void screenOnAndOffReachTheEngine() throws Exception {
		launch();
		// Sent through the application context; the short wait gives the receiver time to hand the
		// screen state to the engine.
		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		device.waitMs(100);
		assertTrue(MTTPhoneEngine.keepsAlive());
		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		device.waitMs(100);
		assertFalse(MTTPhoneEngine.keepsAlive());
	}

	/** The weekly notification runs on the first launch only; its first one is due at once. */
	@Test
	public void weeklyNotificationOnlyBeforeTheFirstSignIn() throws Exception {
		NotificationService.onBootReceived(context);
		device.waitMs(300);
		assertTrue(device.serviceRunning(NotificationService.class));
		Notification shown = device.notifications().get(0);
		assertEquals(context.getString(R.string.notification_title), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		signIn("2025550151");
		NotificationService.onBootReceived(context);
		device.waitMs(100);
		assertFalse(device.serviceRunning(NotificationService.class));
	}

	@Test
	public void logUploadArrivesOnTheFtpServer() throws Exception {
		File home = new File("target/ftp-test");
		// Old files are removed so the upload is the only file and the count can be asserted as 1;
		// a missing directory gives an empty loop.
		for (File old : home.exists() ? home.listFiles() : new File[0]) {
			old.delete();
		}
		LocalFtpServer ftp = new LocalFtpServer();
		ftp.start(21, home);
		try {
			// A one-element array lets the lambda set the result. null means the task has not
			// reported yet, which the loop polls up to 100 times at 50 ms, about 5 s.
			final Boolean[] stored = new Boolean[1];
			// Stamps in the file name's 14-digit format are taken before and after the upload, and
			// the name's stamp must fall between them. String comparison works because the fields
			// are fixed width and ordered from the year down.
			String before = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			new LogSaverTask(result -> stored[0] = result, new LogSaverData("call failed\nreason: 408", "calls")).execute();
			for (int i = 0; i < 100 && stored[0] == null; i++) {
				device.waitMs(50);
			}
			String after = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

			assertEquals(Boolean.TRUE, stored[0]);
			File[] files = home.listFiles();
			assertEquals(1, files.length);
			String name = files[0].getName();
			assertTrue(name, name.matches("A-calls-[0-9]{14}"));
			// substring(8) skips the 8 characters of "A-calls-", leaving only the stamp.
			assertTrue(name, name.substring(8).compareTo(before) >= 0 && name.substring(8).compareTo(after) <= 0);
			assertEquals("call failed\nreason: 408", new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8));
		} finally {
			ftp.stop();
		}
	}

	@Test
	public void registrationEventsReachAnalytics() throws Exception {
		signIn("2025550152");

		String hits = analytics();
		assertTrue(hits, hits.contains("&el=app_started(MTT)"));
		assertTrue(hits, hits.contains("&el=registration(MTT)"));
	}

	/** A result for another request (here the contacts editor's) is no purchase. */
	@Test
	public void otherActivityResultsAreNotReportedAsPurchases() throws Exception {
		signIn("2025550153");
		device.tap("key1");
		device.tap("key2");
		device.tap("add_contact_btn");
		device.waitMs(100);
		// The last intent started outside the app is the editor opened by add_contact_btn.
		Intent editor = device.othersStarted.get(device.othersStarted.size() - 1);
		shadowOf(device.activity()).receiveResult(editor, Activity.RESULT_OK, null);

		assertFalse(analytics().contains("purchase_success"));
	}

	@Test
	public void storedVersionFollowsTheInstalledOne() throws Exception {
		// Nothing is stored before the first launch, so the name reads as empty; after launch, the
		// installed package's code and name are expected.
		assertEquals("", BeamPreferenceManager.getVersionName(context));
		launch();

		assertEquals(1, BeamPreferenceManager.getVersionCode(context));
		assertEquals("1.0.0", BeamPreferenceManager.getVersionName(context));
	}
}
