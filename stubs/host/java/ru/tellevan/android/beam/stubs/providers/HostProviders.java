package ru.tellevan.android.beam.stubs.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Puts the host's stand-ins for the device's contacts, call log and SMS stores into Robolectric,
 * and seeds contacts from a file. Call both inside the Robolectric sandbox, register() before
 * each test or start (Robolectric forgets providers between tests).
 * <p>
 * Seed file, one contact a line: {@code Name: number, number}, e.g.
 * {@code Ivan Petrov: +79161234567, 84951234567}. The name's last word is the family name; each
 * number is a mobile phone. Blank lines, lines starting with # and lines without ':' are skipped.
 */
public class HostProviders {

	public static void register() {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
	}

	public static void seedContacts(File file) throws IOException {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			int colon = line.indexOf(':');
			if (line.startsWith("#") || colon < 0) {
				continue;
			}
			long raw = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
			String name = line.substring(0, colon).trim();
			ContentValues values = row(raw, StructuredName.CONTENT_ITEM_TYPE);
			values.put(StructuredName.DISPLAY_NAME, name);
			int space = name.lastIndexOf(' ');
			if (space > 0) {
				values.put(StructuredName.GIVEN_NAME, name.substring(0, space));
				values.put(StructuredName.FAMILY_NAME, name.substring(space + 1));
			}
			resolver.insert(Data.CONTENT_URI, values);
			for (String number : line.substring(colon + 1).split(",")) {
				if (!number.trim().isEmpty()) {
					values = row(raw, Phone.CONTENT_ITEM_TYPE);
					values.put(Phone.NUMBER, number.trim());
					values.put(Phone.TYPE, Phone.TYPE_MOBILE);
					resolver.insert(Data.CONTENT_URI, values);
				}
			}
		}
	}

	private static ContentValues row(long rawContactId, String mimetype) {
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE, mimetype);
		return values;
	}
}
