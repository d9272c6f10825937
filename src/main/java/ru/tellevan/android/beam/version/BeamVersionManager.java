package ru.tellevan.android.beam.version;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import ru.tellevan.android.beam.BeamPreferenceManager;
import ru.tellevan.android.beam.event.EventNode;
import ru.tellevan.android.beam.event.EventNodeContainer;
import ru.tellevan.android.beam.event.SimpleEventNode;

/**
 * Keeps the stored version code and name equal to the installed package's. The check is posted
 * to the handler, so it runs after the activity's onCreate.
 */
public class BeamVersionManager implements EventNodeContainer {

	private EventNode eventNode = new SimpleEventNode();

	public BeamVersionManager(final Activity activity, Handler handler) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				checkVersion(activity);
			}
		});
	}

	/**
	 * A first start or an update finds other values than the stored ones and stores the new ones.
	 */
	private void checkVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String name = info.versionName == null ? "" : info.versionName;
			int storedCode = BeamPreferenceManager.getVersionCode(context);
			String storedName = BeamPreferenceManager.getVersionName(context);
			if (info.versionCode != storedCode || !name.equals(storedName)) {
				Log.d("CRI", "version changed from " + storedCode + " " + storedName + " to " + info.versionCode + " " + name);
				BeamPreferenceManager.setVersionCode(info.versionCode, context);
				BeamPreferenceManager.setVersionName(name, context);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public EventNode getEventNode() {
		return eventNode;
	}
}
