package ru.tellevan.android.beam;

import org.junit.Before;
import org.robolectric.annotation.GraphicsMode;

import android.view.View;
import android.widget.ListView;
import ru.tellevan.android.beam.stubs.host.HostWorld;
import ru.tellevan.android.beam.stubs.providers.HostProviders;

/**
 * Signed in with three contacts in the device's store, one of them (Anna) a Beam user, and the
 * contacts tab open. Native graphics, as on the device: the legacy BitmapFactory throws on a
 * contact without a photo.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ContactsCase extends AppCase {

	static final String ANNA_SIP = "883140000000147";

	@Before
	public void signInWithContacts() throws Exception {
		HostProviders.seedContact("Ivan Petrov: +79161234567, +74951234567");
		HostProviders.seedContact("Anna Smith: +12025550147, anna@example.com, #3F51B5");
		HostProviders.seedContact("Oleg Sidorov: +79035551234");
		HostWorld.server().registerOther("12025550147", ANNA_SIP);
		signIn("2025550100");
		device.waitMs(1000);
		tap("beam_contacts_button");
	}

	protected void tap(String key) throws Exception {
		device.tap(key);
		device.waitMs(300);
	}

	protected void longTap(String key) throws Exception {
		device.tap(device.find(key), true);
		device.waitMs(300);
	}

	/** The list row that shows this text. */
	protected View row(String text) {
		View view = device.find(text);
		while (!(view.getParent() instanceof ListView)) {
			view = (View) view.getParent();
		}
		return view;
	}
}
