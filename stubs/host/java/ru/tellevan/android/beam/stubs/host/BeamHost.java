/*
 * The host: Robolectric stands for the Android device that Beam runs on. This class plays the device's
 * part only: it starts the stand-ins for the outside world, starts the services the app asks for,
 * launches BeamActivity as the launcher would, and reads a person's commands, answering each with the
 * visible screen (view texts with their id names, and a PNG under target/screens/). It adds no app
 * behaviour. Run it through BeamStart (see README).
 */
package ru.tellevan.android.beam.stubs.host;

import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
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
import android.widget.ImageView;
import android.widget.TextView;
import ru.tellevan.android.beam.ui.BeamActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeamHost {

	private static final long STEP_MS = 50;

	private Application app;
	private ActivityController<BeamActivity> activity;
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private int screenNumber = 0;
	private final HostWorld world = new HostWorld();

	@Test
	public void run() throws Exception {
		app = RuntimeEnvironment.getApplication();
		world.start(app);
		launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		settle(20);
		show();

		String file = System.getProperty("beam.commands");
		BufferedReader in = new BufferedReader(file == null || file.isEmpty()
				? new InputStreamReader(System.in) : new FileReader(file));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			if (line.equals("quit")) {
				break;
			}
			try {
				if (!command(line)) {
					System.out.println("unknown command; commands: tap <id|text>, longtap <id|text>, type <id> <text>, "
							+ "key back|menu|volume-up|volume-down, intent call <number>, incoming-call <number>, "
							+ "incoming-message <sip-or-number> <text>, incoming-sms <number> <text>, "
							+ "presence <sip> online|offline, remote answer|hangup, notification <n>, launch, wait <ms>, quit");
					continue;
				}
			} catch (Exception e) {
				System.out.println("command failed: " + e);
			}
			settle(10);
			show();
		}
		world.stop();
	}

	private boolean command(String line) throws Exception {
		String[] words = line.split("\\s+", 2);
		String rest = words.length > 1 ? words[1] : "";
		switch (words[0]) {
		case "tap":
			return tap(find(rest), false);
		case "longtap":
			return tap(find(rest), true);
		case "type": {
			String[] parts = rest.split("\\s+", 2);
			View view = find(parts[0]);
			if (!(view instanceof TextView)) {
				throw new IllegalArgumentException("no text field " + parts[0]);
			}
			TextView field = (TextView) view;
			field.requestFocus();
			field.setText(parts.length > 1 ? parts[1] : "");
			if (field instanceof EditText) {
				((EditText) field).setSelection(field.getText().length());
			}
			return true;
		}
		case "key":
			return key(rest);
		case "intent": {
			String[] parts = rest.split("\\s+", 2);
			if (!parts[0].equals("call") || parts.length < 2) {
				return false;
			}
			deliver(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", parts[1], null)));
			return true;
		}
		case "notification":
			return openNotification(Integer.parseInt(rest.trim()));
		case "launch":
			deliver(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
			return true;
		case "wait":
			settle(Math.max(1, (int) (Long.parseLong(rest.trim()) / STEP_MS)));
			return true;
		default:
			return world.command(words[0], rest);
		}
	}

	// ---- the device: activities, services, looper ----

	private void launch(Intent intent) {
		intent.setClass(app, BeamActivity.class);
		activity = Robolectric.buildActivity(BeamActivity.class, intent).setup();
	}

	/** An intent for BeamActivity reaches the running activity, or starts it anew. */
	private void deliver(Intent intent) {
		if (activity == null) {
			launch(intent);
		} else {
			intent.setClass(app, BeamActivity.class);
			activity.newIntent(intent);
		}
	}

	/** Runs the main looper in step with real time, so the app's own threads and timers keep pace. */
	private void settle(int steps) throws Exception {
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
			} else {
				System.out.println("(the app started another app's activity: " + intent + (intent.getExtras() != null ? " " + intent.getExtras() : "") + ")");
			}
		}
		if (activity != null && activity.get().isFinishing()) {
			activity.pause().stop().destroy();
			activity = null;
			System.out.println("(Beam closed; phone service " + (services.containsKey("ru.tellevan.android.beam.MTTPhoneService") ? "running" : "stopped") + ")");
		}
	}

	// ---- input ----

	private boolean tap(View view, boolean longTap) {
		view = clickableUnder(view);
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

	private boolean key(String name) {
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

	private boolean openNotification(int index) throws Exception {
		List<Notification> all = notifications();
		all.get(index).contentIntent.send();
		return true;
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	// ---- output ----

	@SuppressWarnings("unchecked")
	private List<View> roots() {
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

	/** The topmost visible view whose id name or text is the given one. */
	private View find(String key) {
		List<View> roots = roots();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View found = find(roots.get(i), key.trim());
			if (found != null) {
				return found;
			}
		}
		throw new IllegalArgumentException("nothing shown is called " + key);
	}

	private View find(View view, String key) {
		if (!view.isShown()) {
			return null;
		}
		if (key.equals(idName(view)) || (view instanceof TextView && key.equalsIgnoreCase(((TextView) view).getText().toString().trim()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), key);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private String idName(View view) {
		if (view.getId() == View.NO_ID) {
			return null;
		}
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private void show() throws Exception {
		StringBuilder text = new StringBuilder();
		List<View> roots = roots();
		if (roots.isEmpty()) {
			text.append("(nothing on screen)\n");
		}
		for (View root : roots) {
			text.append(root == roots.get(0) ? "" : "--- window ---\n");
			describe(root, text);
		}
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null) {
			text.append("toast: ").append(toast).append('\n');
		}
		List<Notification> all = notifications();
		for (int i = 0; i < all.size(); i++) {
			Notification n = all.get(i);
			text.append("notification ").append(i).append(": ")
					.append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" | ")
					.append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
		}
		if (!roots.isEmpty()) {
			text.append("screen: ").append(png(roots)).append('\n');
		}
		System.out.print(text);
		System.out.flush();
	}

	private void describe(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		String id = idName(view);
		String kind = view.getClass().getSimpleName();
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			CharSequence shown = textView.getText();
			if (shown.length() == 0 && textView.getHint() != null) {
				shown = "(" + textView.getHint() + ")";
			}
			if (shown.length() > 0 || id != null) {
				out.append(id == null ? "" : "[" + id + "] ").append(kind).append(" \"").append(shown.toString().replace('\n', ' ')).append('"');
				if (view instanceof CompoundButton) {
					out.append(((CompoundButton) view).isChecked() ? " (checked)" : " (unchecked)");
				}
				out.append(view.isEnabled() ? "" : " (disabled)").append('\n');
			}
		} else if (id != null && (view.isClickable() || view instanceof ImageView)) {
			out.append("[").append(id).append("] ").append(kind).append(view.isEnabled() ? "" : " (disabled)").append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), out);
			}
		}
	}

	private String png(List<View> roots) throws Exception {
		View base = roots.get(0);
		int width = Math.max(1, base.getWidth());
		int height = Math.max(1, base.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		for (View root : roots) {
			WindowManager.LayoutParams params = root.getLayoutParams() instanceof WindowManager.LayoutParams
					? (WindowManager.LayoutParams) root.getLayoutParams() : new WindowManager.LayoutParams();
			if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
				canvas.drawColor(Color.argb((int) (255 * params.dimAmount), 0, 0, 0));
			}
			int gravity = params.gravity;
			int x = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL ? (width - root.getWidth()) / 2 + params.x : params.x;
			int y = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL ? (height - root.getHeight()) / 2 + params.y : params.y;
			canvas.save();
			canvas.translate(root == base ? 0 : x, root == base ? 0 : y);
			root.draw(canvas);
			canvas.restore();
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, String.format("screen-%03d.png", ++screenNumber));
		OutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}
}
