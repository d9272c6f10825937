/*
 * The device part of the host: Robolectric stands for the Android device. It launches BeamActivity as
 * the launcher does, starts and stops the services the app asks for, hands the app's intents for its
 * own activity back to it, runs the main looper in step with real time, sends the SMS the app hands
 * its radio (each reported sent and delivered), places the phone's own calls (from its dialer, or
 * handed to it by the app), and takes a person's taps, typing and keys. The start
 * (BeamHost) and the tests drive the app through it; it adds no app behaviour.
 */
package ru.tellevan.android.beam.stubs.host;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSmsManager;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import ru.tellevan.android.beam.ui.BeamActivity;

public class HostDevice {

	public static final long STEP_MS = 50;

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<BeamActivity> activity;
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/** Other apps' activities the app started (browser, dialer, contacts), in order. */
	public final List<Intent> othersStarted = new ArrayList<Intent>();
	/** The numbers the phone itself called, in order. */
	public final List<String> phoneCalls = new ArrayList<String>();

	/** The running activity, or null once it has finished. */
	public BeamActivity activity() {
		return activity == null ? null : activity.get();
	}

	public boolean serviceRunning(Class<? extends Service> service) {
		return services.containsKey(service.getName());
	}

	/** Types text into the shown field with this id name, as a keyboard would leave it. */
	public void type(String idName, String text) {
		View view = find(idName);
		if (!(view instanceof TextView)) {
			throw new IllegalArgumentException("no text field " + idName);
		}
		TextView field = (TextView) view;
		field.requestFocus();
		field.setText(text);
		if (field instanceof EditText) {
			((EditText) field).setSelection(field.getText().length());
		}
	}

	public void tap(String key) {
		tap(find(key), false);
	}

	/** Closes the app and stops its services, as the device does when it shuts down. */
	public void shutdown() {
		if (activity != null) {
			activity.pause().stop().destroy();
			activity = null;
		}
		for (ServiceController<? extends Service> service : services.values()) {
			service.destroy();
		}
		services.clear();
	}

	/** The device starts anew: the app and its services are gone, and BOOT_COMPLETED goes to the receivers the manifest declares. */
	public void boot() throws Exception {
		shutdown();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		settle(10);
		System.out.println("(the device started; phone service " + (services.containsKey("ru.tellevan.android.beam.MTTPhoneService") ? "running" : "not running") + ")");
	}

	/** The screen goes on or off, and the device broadcasts it. */
	public void screen(boolean on) throws Exception {
		app.sendBroadcast(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
		settle(2);
	}

	/** Settles for about this long. */
	public void waitMs(long ms) throws Exception {
		settle(Math.max(1, (int) (ms / STEP_MS)));
	}

	public void launch(Intent intent) {
		intent.setClass(app, BeamActivity.class);
		activity = Robolectric.buildActivity(BeamActivity.class, intent).setup();
	}

	/** An intent for BeamActivity reaches the running activity (paused around it, as Android does), or starts it anew. */
	public void deliver(Intent intent) {
		if (activity == null) {
			launch(intent);
		} else {
			intent.setClass(app, BeamActivity.class);
			activity.pause().newIntent(intent).resume();
		}
	}

	/**
	 * The phone's own dialer places a call: the ordered NEW_OUTGOING_CALL broadcast carries the
	 * number as its result data, and the phone calls what is left of it, unless a receiver cancelled it.
	 */
	public void dial(final String number) {
		Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		app.sendOrderedBroadcast(call, android.Manifest.permission.PROCESS_OUTGOING_CALLS, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String called = getResultData();
				if (called == null) {
					System.out.println("(the phone does not call " + number + ": the call was cancelled)");
				} else {
					phoneCalls.add(called);
					System.out.println("(the phone calls " + called + ")");
				}
			}
		}, null, Activity.RESULT_OK, number, null);
	}

	/** Runs the main looper in step with real time, so the app's own threads and timers keep pace. */
	public void settle(int steps) throws Exception {
		for (int i = 0; i < steps; i++) {
			Thread.sleep(STEP_MS);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
			serveRequests();
		}
	}

	@SuppressWarnings("unchecked")
	private void serveRequests() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
			if (controller != null) {
				controller.destroy();
				System.out.println("(service stopped: " + intent.getComponent().getShortClassName() + ")");
			}
		}
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> controller = services.get(name);
			if (controller == null) {
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				services.put(name, controller);
			}
			controller.withIntent(intent).startCommand(0, 1);
		}
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(BeamActivity.class.getName())) {
				deliver(intent);
			} else if (Intent.ACTION_CALL.equals(intent.getAction()) && "tel".equals(intent.getScheme())) {
				// The phone's dialer takes the call and places it as its own.
				System.out.println("(the app hands a call to the phone's dialer: " + intent.getData() + ")");
				dial(intent.getData().getSchemeSpecificPart());
			} else {
				othersStarted.add(intent);
				System.out.println("(the app started another app's activity: " + intent + (intent.getData() != null ? " data " + intent.getDataString() : "")
						+ (intent.getExtras() != null ? " " + intent.getExtras() : "") + ")");
			}
		}
		ShadowSmsManager radio = shadowOf(SmsManager.getDefault());
		ShadowSmsManager.TextSmsParams sms = radio.getLastSentTextMessageParams();
		if (sms != null) {
			// The radio sends the SMS and the network reports it delivered.
			radio.clearLastSentTextMessageParams();
			System.out.println("(SMS sent to " + sms.getDestinationAddress() + ": " + sms.getText() + ")");
			for (PendingIntent report : new PendingIntent[] { sms.getSentIntent(), sms.getDeliveryIntent() }) {
				if (report != null) {
					report.send(Activity.RESULT_OK);
				}
			}
		}
		if (activity != null && activity.get().isFinishing()) {
			activity.pause().stop().destroy();
			activity = null;
			System.out.println("(Beam closed; phone service " + (services.containsKey("ru.tellevan.android.beam.MTTPhoneService") ? "running" : "stopped") + ")");
		}
	}

	// ---- input ----

	public boolean tap(View view, boolean longTap) {
		view = clickableUnder(view);
		if (!view.isEnabled()) {
			System.out.println("(" + (idName(view) != null ? idName(view) : "that") + " is disabled: nothing happens)");
			return true;
		}
		View row = view;
		ViewParent parent = view.getParent();
		while (parent instanceof View && !(parent instanceof AdapterView)) {
			row = (View) parent;
			parent = parent.getParent();
		}
		if (parent instanceof AdapterView && !view.hasOnClickListeners()) {
			AdapterView<?> list = (AdapterView<?>) parent;
			int position = list.getPositionForView(row);
			long id = list.getItemIdAtPosition(position);
			if (longTap) {
				if (list.getOnItemLongClickListener() != null) {
					list.getOnItemLongClickListener().onItemLongClick(list, row, position, id);
				}
				return true;
			}
			return list.performItemClick(row, position, id) || true;
		}
		if (longTap) {
			view.performLongClick();
		} else if (view.hasOnClickListeners() || view instanceof CompoundButton) {
			view.performClick();
		} else {
			touch(view, MotionEvent.ACTION_DOWN);
			touch(view, MotionEvent.ACTION_UP);
		}
		return true;
	}

	/** A label drawn over a control: the control under it takes the tap. */
	private View clickableUnder(View label) {
		View view = label;
		float x = label.getWidth() / 2f;
		float y = label.getHeight() / 2f;
		while (!view.isClickable() && view.getParent() instanceof ViewGroup && !(view.getParent() instanceof AdapterView)) {
			ViewGroup parent = (ViewGroup) view.getParent();
			x += view.getLeft();
			y += view.getTop();
			for (int i = parent.getChildCount() - 1; i >= 0; i--) {
				View sibling = parent.getChildAt(i);
				if (sibling != view && sibling.isShown() && sibling.isClickable()
						&& x >= sibling.getLeft() && x < sibling.getRight() && y >= sibling.getTop() && y < sibling.getBottom()) {
					return sibling;
				}
			}
			view = parent;
		}
		return view.isClickable() ? view : label;
	}

	private void touch(View view, int action) {
		long now = android.os.SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	public boolean key(String name) {
		int code;
		switch (name.trim()) {
		case "back": code = KeyEvent.KEYCODE_BACK; break;
		case "menu": code = KeyEvent.KEYCODE_MENU; break;
		case "volume-up": code = KeyEvent.KEYCODE_VOLUME_UP; break;
		case "volume-down": code = KeyEvent.KEYCODE_VOLUME_DOWN; break;
		default: return false;
		}
		List<View> roots = roots();
		View top = roots.get(roots.size() - 1);
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		return true;
	}

	/** Opens a notification as a person does; one marked auto-cancel goes from the list. */
	public boolean openNotification(int index) throws Exception {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		StatusBarNotification shown = manager.getActiveNotifications()[index];
		shown.getNotification().contentIntent.send();
		if ((shown.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
			manager.cancel(shown.getTag(), shown.getId());
		}
		return true;
	}

	public List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@SuppressWarnings("unchecked")
	public List<View> roots() {
		List<View> shown = new ArrayList<View>();
		try {
			Field field = WindowManagerGlobal.class.getDeclaredField("mViews");
			field.setAccessible(true);
			for (View root : (List<View>) field.get(WindowManagerGlobal.getInstance())) {
				if (root.isShown()) {
					shown.add(root);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return shown;
	}

	/** The topmost view that takes input whose id name or text is the given one: only in the top window while it is modal. */
	public View find(String key) {
		List<View> roots = roots();
		boolean modal = roots.size() > 1 && modal(roots.get(roots.size() - 1));
		View found = find(modal ? roots.subList(roots.size() - 1, roots.size()) : roots, key);
		if (found == null) {
			throw new IllegalArgumentException("nothing shown is called " + key + (modal ? " in the dialog or pop-up on top, which alone takes input" : ""));
		}
		return found;
	}

	/** The topmost visible view whose id name or text is the given one, in any window. */
	public View findShown(String key) {
		View found = find(roots(), key);
		if (found == null) {
			throw new IllegalArgumentException("nothing shown is called " + key);
		}
		return found;
	}

	private View find(List<View> roots, String key) {
		// A whole id name or text first; then a label (not a field) whose first word is the key.
		for (boolean prefix : new boolean[] { false, true }) {
			for (int i = roots.size() - 1; i >= 0; i--) {
				View found = find(roots.get(i), key.trim(), prefix);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A window over the app's own that takes every touch (dialogs, pop-ups). */
	private static boolean modal(View root) {
		return root.getLayoutParams() instanceof WindowManager.LayoutParams
				&& ((WindowManager.LayoutParams) root.getLayoutParams()).type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION
				&& (((WindowManager.LayoutParams) root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) == 0;
	}

	private View find(View view, String key, boolean prefix) {
		if (!view.isShown()) {
			return null;
		}
		String text = view instanceof TextView ? ((TextView) view).getText().toString().trim().replaceAll("\\s+", " ") : "";
		if (prefix ? !(view instanceof EditText) && text.startsWith(key + " ") : key.equals(idName(view)) || text.equalsIgnoreCase(key)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// A frame stacks its children: the last one is drawn on top.
			boolean stacked = view instanceof FrameLayout;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(stacked ? group.getChildCount() - 1 - i : i), key, prefix);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public String idName(View view) {
		if (view.getId() == View.NO_ID) {
			return null;
		}
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}
}
