package ru.tellevan.android.beam;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import ru.tellevan.android.beam.stubs.host.HostDevice;
import ru.tellevan.android.beam.stubs.host.HostWorld;

/**
 * Runs Beam on its host as a person does: the stand-ins started, BeamActivity launched from the
 * launcher, taps and typing through HostDevice.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

	protected HostWorld world;
	protected HostDevice device;

	@Before
	public void startHost() throws Exception {
		world = new HostWorld();
		world.start();
		device = new HostDevice();
	}

	@After
	public void stopHost() {
		device.shutdown();
	}

	/** Launches and waits out the splash. */
	protected void launch() throws Exception {
		device.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		device.waitMs(1000);
		// The splash stays until the app finds its phone service, which it polls for every 2 s.
		for (int i = 0; i < 60 && shown("Connecting…"); i++) {
			device.waitMs(100);
		}
	}

	/** A new user registers this US number with the code the server sent, and signs in. */
	protected void signIn(String number) throws Exception {
		launch();
		// The intro pages come once the phone service is up, about 2 s after launch.
		for (int i = 0; i < 50 && !shown("goodbye_button"); i++) {
			device.waitMs(100);
		}
		device.tap("goodbye_button");
		register(number);
	}

	/** From the registration screen: registers this US number with the code the server sent, and signs in. */
	protected void register(String number) throws Exception {
		device.type("phone_field", number);
		device.tap("offer_checkbox");
		device.tap("continue_button");
		device.waitMs(1500);
		device.type("code_field", HostWorld.server().getLastCheckCode("1" + number));
		device.tap("confirm_button");
		device.waitMs(1500);
		device.tap("single_button");
		device.waitMs(1000);
	}

	/** The text of the shown view with this id name. */
	protected String text(String idName) {
		return ((TextView) device.findShown(idName)).getText().toString();
	}

	/** The texts of the shown views with this id name, in screen order. */
	protected List<String> texts(String idName) {
		List<String> found = new ArrayList<>();
		for (View root : device.roots()) {
			collect(root, idName, found);
		}
		return found;
	}

	private void collect(View view, String idName, List<String> found) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && idName.equals(device.idName(view))) {
			found.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), idName, found);
			}
		}
	}

	protected boolean shown(String key) {
		try {
			View view = device.findShown(key);
			return view != null;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
