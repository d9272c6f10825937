/*
 * The host: Robolectric stands for the Android device that Beam runs on. This class plays the device's
 * part only: it starts the stand-ins for the outside world, starts the services the app asks for,
 * launches BeamActivity as the launcher would, and reads a person's commands, answering each with the
 * visible screen (view texts with their id names, and a PNG under target/screens/). It adds no app
 * behaviour. Run it through BeamStart (see README).
 */
package ru.tellevan.android.beam.stubs.host;


import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import ru.tellevan.android.beam.stubs.engine.MTTPhoneEngine;
import ru.tellevan.android.beam.ui.BeamActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeamHost {

	private HostDevice device;
	private int screenNumber = 0;
	/** How many of the analytics stand-in's hits have been printed. */
	private int analyticsShown = 0;
	private final HostWorld world = new HostWorld();

	@Test
	public void run() throws Exception {
		world.startForPerson();
		device = new HostDevice();
		device.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		device.settle(20);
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
							+ "key back|menu|volume-up|volume-down, intent call <number>, dial <number>, incoming-call <number>, "
							+ "incoming-message <sip-or-number> <text>, incoming-sms <number> <text>, "
							+ "presence <sip> online|offline, remote answer|hangup|unreachable, server down|up, server credit <amount>, "
							+ "beam-user <number> [sip], notification <n>, launch, boot, screen on|off, wait <ms>, quit");
					continue;
				}
			} catch (Exception e) {
				System.out.println("command failed: " + e);
			}
			device.settle(10);
			show();
		}
		world.stop();
	}

	private boolean command(String line) throws Exception {
		String[] words = line.split("\\s+", 2);
		String rest = words.length > 1 ? words[1] : "";
		switch (words[0]) {
		case "tap":
			return device.tap(device.find(rest), false);
		case "longtap":
			return device.tap(device.find(rest), true);
		case "type": {
			String[] parts = rest.split("\\s+", 2);
			device.type(parts[0], parts.length > 1 ? parts[1] : "");
			return true;
		}
		case "key":
			return device.key(rest);
		case "intent": {
			String[] parts = rest.split("\\s+", 2);
			if (!parts[0].equals("call") || parts.length < 2) {
				return false;
			}
			device.deliver(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", parts[1], null)));
			return true;
		}
		case "dial":
			device.dial(rest.trim());
			return true;
		case "boot":
			device.boot();
			return true;
		case "screen":
			if (!rest.trim().matches("on|off")) {
				return false;
			}
			device.screen(rest.trim().equals("on"));
			System.out.println("(screen " + rest.trim() + "; the SIP engine keeps its connection alive: " + (MTTPhoneEngine.keepsAlive() ? "yes" : "no") + ")");
			return true;
		case "notification":
			return device.openNotification(Integer.parseInt(rest.trim()));
		case "launch":
			device.deliver(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
			return true;
		case "wait":
			device.waitMs(Long.parseLong(rest.trim()));
			return true;
		default:
			return world.command(words[0], rest);
		}
	}

	// ---- output ----

	private void show() throws Exception {
		StringBuilder text = new StringBuilder();
		List<View> roots = device.roots();
		if (roots.isEmpty()) {
			text.append("(nothing on screen)\n");
		}
		for (View root : roots) {
			text.append(root == roots.get(0) ? "" : "--- window ---\n");
			describe(root, text);
		}
		List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("GAv3");
		for (; analyticsShown < hits.size(); analyticsShown++) {
			text.append("analytics: ").append(hits.get(analyticsShown).msg).append('\n');
		}
		// ShadowToast keeps every toast shown during the run, so the latest toast is printed again
		// after each command until a newer toast replaces it, whereas on an Android device a toast
		// vanishes once its duration ends.
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null) {
			text.append("toast: ").append(toast).append('\n');
		}
		List<Notification> all = device.notifications();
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
		String id = device.idName(view);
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
			// Only centre gravity is honoured here: a window with right or bottom gravity is still
			// placed from the top-left corner at params.x and params.y, while Android's window
			// manager places such a window against that edge and counts the offset from it.
			int x = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL ? (width - root.getWidth()) / 2 + params.x : params.x;
			int y = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL ? (height - root.getHeight()) / 2 + params.y : params.y;
			// The window manager keeps a window inside the screen.
			x = Math.max(0, Math.min(x, width - root.getWidth()));
			y = Math.max(0, Math.min(y, height - root.getHeight()));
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
