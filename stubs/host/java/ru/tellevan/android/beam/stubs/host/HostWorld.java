/*
 * The world outside the device for the start: it starts the stand-ins (Beam server, FTP server, the
 * device's contacts, call-log and SMS stores) and turns a person's host-side commands into what the
 * network or the radio would deliver: an incoming call, chat message or presence through the SIP
 * engine stand-in, an incoming SMS as the SMS_RECEIVED broadcast the radio sends, the server
 * going off the network and back, and a payment made on the web.
 */
package ru.tellevan.android.beam.stubs.host;

import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import ru.tellevan.android.beam.BeamPreferenceManager;
import ru.tellevan.android.beam.core.OnlineStatus;
import ru.tellevan.android.beam.stubs.engine.MTTPhoneEngine;
import ru.tellevan.android.beam.stubs.ftp.LocalFtpServer;
import ru.tellevan.android.beam.stubs.providers.HostProviders;
import ru.tellevan.android.beam.stubs.server.BeamServer;

public class HostWorld {

	/** One server for the whole run: the app reads its address once, when it first talks to it. */
	private static BeamServer server;
	private final Application app = RuntimeEnvironment.getApplication();
	private final LocalFtpServer ftp = new LocalFtpServer();

	public static BeamServer server() throws Exception {
		if (server == null) {
			server = new BeamServer();
			System.setProperty("beam.json.url", server.start(0));
		}
		return server;
	}

	/** A server newly set up, the device's stores, its media player, radio and permissions: what every run needs. */
	public void start() throws Exception {
		server().forgetAll();
		MTTPhoneEngine.forgetAll();
		HostProviders.register();
		// Robolectric's media player plays any ringtone as one second of silence.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// A phone: it has a radio for GSM calls and SMS.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		// The app targets API 22, so it holds every permission it asks for from its installation on.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
	}

	/** For a person: contacts to see, the log FTP server, and the server's SMS arriving on this phone. */
	public void startForPerson() throws Exception {
		start();
		File contacts = new File(System.getProperty("beam.contacts", "stubs/contacts.txt"));
		if (contacts.isFile()) {
			HostProviders.seedContacts(contacts);
		}
		try {
			ftp.start(21, new File("target/ftp"));
		} catch (Exception e) {
			System.out.println("(log FTP server not started: " + e + ")");
		}
		Handler main = new Handler(Looper.getMainLooper());
		server.setSmsGateway((phone, text) -> main.post(() -> sms("Beam.", text)));
	}

	public void stop() {
		ftp.stop();
	}

	/** Host-side events; false when the command is not one of them. */
	public boolean command(String name, String rest) throws Exception {
		String[] parts = rest.split("\\s+", 2);
		switch (name) {
		case "incoming-call":
			report(MTTPhoneEngine.incomingCall(parts[0]));
			return true;
		case "remote":
			if (parts[0].equals("unreachable")) {
				if (!MTTPhoneEngine.unreachable()) {
					System.out.println("(no unanswered outgoing call: the next one can't reach its peer)");
				}
				return true;
			}
			report(parts[0].equals("answer") ? MTTPhoneEngine.answerCall() : MTTPhoneEngine.endCall());
			return true;
		case "incoming-message":
			report(MTTPhoneEngine.incomingMessage(parts[0], parts.length > 1 ? parts[1] : ""));
			return true;
		case "presence":
			report(MTTPhoneEngine.notifyPresenceReceived(parts[0],
					parts.length > 1 && parts[1].equals("online") ? OnlineStatus.Online : OnlineStatus.Offline));
			return true;
		case "beam-user":
			String digits = parts[0].replaceAll("[^0-9]", "");
			System.out.println("[beam server] +" + digits + " is a Beam user, SIP " + server.registerOther(digits, parts.length > 1 ? parts[1] : null));
			return true;
		case "server":
			// The server goes off the network and comes back on the same address.
			if (parts[0].equals("down")) {
				server().stop();
			} else if (parts[0].equals("credit")) {
				// A payment made on the web pages credits the signed-in account.
				String phone = BeamPreferenceManager.getPhoneNoPlus(app);
				String usd = parts.length > 1 ? parts[1].trim() : "0";
				System.out.println(server().credit(phone, usd)
						? "[beam server] +" + phone + " paid " + usd + " USD on the web" : "[beam server] no account signed in");
			} else {
				server().start(new java.net.URL(System.getProperty("beam.json.url")).getPort());
			}
			return true;
		case "incoming-sms":
			sms(parts[0], parts.length > 1 ? parts[1] : "");
			return true;
		default:
			return false;
		}
	}

	private void report(boolean reached) {
		if (!reached) {
			System.out.println("(the SIP engine did not take it: not signed in, or no such call or friend)");
		}
	}

	/** Delivers an SMS as the phone does: stored in the inbox, then as a GSM SMS-DELIVER PDU in an SMS_RECEIVED broadcast. */
	public void sms(String from, String text) {
		ContentValues values = new ContentValues();
		values.put("address", from);
		values.put("body", text);
		app.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[] { deliverPdu(from, text) });
		intent.putExtra("format", "3gpp");
		app.sendBroadcast(intent);
	}

	/** SMS-DELIVER (3GPP TS 23.040): sender as digits or as a GSM 7-bit name, text in UCS-2. */
	static byte[] deliverPdu(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no service centre address
		pdu.write(0x04); // SMS-DELIVER, no more messages
		String digits = from.startsWith("+") ? from.substring(1) : from;
		if (digits.matches("[0-9]+")) {
			pdu.write(digits.length());
			pdu.write(from.startsWith("+") ? 0x91 : 0x81);
			for (int i = 0; i < digits.length(); i += 2) {
				int low = digits.charAt(i) - '0';
				int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0x0F;
				pdu.write((high << 4) | low);
			}
		} else {
			byte[] packed = pack7bit(from);
			pdu.write((from.length() * 7 + 3) / 4);
			pdu.write(0xD0); // alphanumeric
			pdu.write(packed, 0, packed.length);
		}
		pdu.write(0x00); // protocol identifier
		pdu.write(0x08); // UCS-2
		pdu.write(new byte[] { 0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x00 }, 0, 7); // time stamp
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.write(body, 0, body.length);
		return pdu.toByteArray();
	}

	/** Letters, digits and common punctuation share their codes in ASCII and the GSM default alphabet. */
	private static byte[] pack7bit(String s) {
		byte[] out = new byte[(s.length() * 7 + 7) / 8];
		int bit = 0;
		for (int i = 0; i < s.length(); i++) {
			int c = s.charAt(i) & 0x7F;
			for (int b = 0; b < 7; b++, bit++) {
				if ((c & (1 << b)) != 0) {
					out[bit / 8] |= 1 << (bit % 8);
				}
			}
		}
		return out;
	}
}
