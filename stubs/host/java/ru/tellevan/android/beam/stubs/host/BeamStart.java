/*
 * The start: Beam's host here is Robolectric, which stands for the Android device. This main() boots it
 * by running BeamHost, a Robolectric-run class, and exits with its result. Commands come from stdin, or
 * from the file named by the system property beam.commands.
 */
package ru.tellevan.android.beam.stubs.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class BeamStart {

	public static void main(String[] args) {
		if (args.length > 0) {
			System.setProperty("beam.commands", args[0]);
		}
		Result result = JUnitCore.runClasses(BeamHost.class);
		for (Failure failure : result.getFailures()) {
			System.out.println("host stopped: " + failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
