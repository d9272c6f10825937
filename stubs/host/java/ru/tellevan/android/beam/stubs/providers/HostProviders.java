// Stand-in for the device's contacts, call-log and SMS stores: registers them with the host and seeds contacts.
package ru.tellevan.android.beam.stubs.providers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.io.ByteArrayOutputStream;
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
 * number is a mobile phone, an item with '@' a home e-mail, a colour (#RRGGBB) a photo of that
 * colour. Blank lines, lines starting with # and lines without ':' are skipped.
 */
public class HostProviders {

	public static void register() {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
	}

	public static void seedContacts(File file) throws IOException {
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && line.indexOf(':') >= 0) {
				seedContact(line);
			}
		}
	}

	/** One contact as a seed-file line; returns its contact id. */
	public static long seedContact(String line) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		int colon = line.indexOf(':');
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
		for (String item : line.substring(colon + 1).split(",")) {
			item = item.trim();
			if (item.startsWith("#")) {
				Bitmap photo = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
				photo.eraseColor(Color.parseColor(item));
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.PNG, 100, png);
				values = row(raw, Photo.CONTENT_ITEM_TYPE);
				values.put(Photo.PHOTO, png.toByteArray());
			} else if (item.contains("@")) {
				values = row(raw, Email.CONTENT_ITEM_TYPE);
				values.put(Email.ADDRESS, item);
				values.put(Email.TYPE, Email.TYPE_HOME);
			} else if (!item.isEmpty()) {
				values = row(raw, Phone.CONTENT_ITEM_TYPE);
				values.put(Phone.NUMBER, item);
				values.put(Phone.TYPE, Phone.TYPE_MOBILE);
			} else {
				continue;
			}
			resolver.insert(Data.CONTENT_URI, values);
		}
		try (Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[] {RawContacts.CONTACT_ID}, "_id = " + raw, null, null)) {
			c.moveToFirst();
			return c.getLong(0);
		}
	}

	private static ContentValues row(long rawContactId, String mimetype) {
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE, mimetype);
		return values;
	}
}
