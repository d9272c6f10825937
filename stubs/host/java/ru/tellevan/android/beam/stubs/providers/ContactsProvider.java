// Stand-in for the device's contacts store (content://com.android.contacts), on SQLite.
package ru.tellevan.android.beam.stubs.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;

import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the device's contacts (content://com.android.contacts), which Robolectric lacks.
 * Each raw contact makes its own contact, with a random lookup key; data rows hold names (data1
 * display name, data2 given, data3 family), phones and e-mails (data1, data2 type) and photos
 * (data15). Served: contacts (by lookup key too, with their photo), data, data/phones, data/emails,
 * raw_contacts, phone_lookup; inserts of raw contacts and data rows; deletes of a contact by
 * lookup key. Column names are ContactsContract's.
 */
public class ContactsProvider extends HostProvider {
	private static final int CONTACTS = 1, CONTACT_PHOTO = 2, LOOKUP = 3, LOOKUP_PHOTO = 4, DATA = 5,
			PHONES = 6, EMAILS = 7, RAW_CONTACTS = 8, PHONE_LOOKUP = 9;
	/**
	 * Only these paths match. A single contact by id (contacts/#) or a lookup URI with the id
	 * after the key (as Contacts.getLookupUri builds it) gets NO_MATCH here and throws, unlike
	 * Android, which serves both.
	 */
	private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		String authority = ContactsContract.AUTHORITY;
		URIS.addURI(authority, "contacts", CONTACTS);
		URIS.addURI(authority, "contacts/#/photo", CONTACT_PHOTO);
		URIS.addURI(authority, "contacts/lookup/*", LOOKUP);
		URIS.addURI(authority, "contacts/lookup/*/photo", LOOKUP_PHOTO);
		URIS.addURI(authority, "data", DATA);
		URIS.addURI(authority, "data/phones", PHONES);
		URIS.addURI(authority, "data/emails", EMAILS);
		URIS.addURI(authority, "raw_contacts", RAW_CONTACTS);
		URIS.addURI(authority, "phone_lookup/*", PHONE_LOOKUP);
	}

	private static String kind(String mimetype) {
		return "mimetype = '" + mimetype + "'";
	}

	public ContactsProvider() {
		// display_name comes only from a contact's first structured-name row, so it is null for a
		// contact without one; Android instead takes it from another row, such as a phone number
		// or an e-mail.
		super(Contacts.CONTENT_URI,
				"CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT, starred INTEGER NOT NULL DEFAULT 0)",
				"CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_type TEXT, account_name TEXT)",
				"CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, data1, data2, data3, data15 BLOB)",
				"CREATE VIEW entries AS SELECT d.*, r.contact_id AS contact_id FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id",
				"CREATE VIEW view_contacts AS SELECT c._id AS _id, c.lookup AS lookup, c.starred AS starred,"
						+ " n.data1 AS display_name, COALESCE(n.data3 || ', ' || n.data2, n.data1) AS display_name_alt,"
						+ " CAST(EXISTS (SELECT 1 FROM entries WHERE contact_id = c._id AND " + kind(Phone.CONTENT_ITEM_TYPE)
						+ ") AS INTEGER) AS has_phone_number,"
						+ " (SELECT MIN(_id) FROM entries WHERE contact_id = c._id AND " + kind(Photo.CONTENT_ITEM_TYPE) + ") AS photo_id"
						+ " FROM contacts c LEFT JOIN data n ON n._id = (SELECT MIN(_id) FROM entries"
						+ " WHERE contact_id = c._id AND " + kind(StructuredName.CONTENT_ITEM_TYPE) + ")",
				"CREATE VIEW view_data AS SELECT e.*, c.lookup AS lookup, c.starred AS starred, c.display_name AS display_name,"
						+ " c.display_name_alt AS display_name_alt, c.has_phone_number AS has_phone_number, c.photo_id AS photo_id"
						+ " FROM entries e JOIN view_contacts c ON c._id = e.contact_id");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		String table = "view_data";
		String[] scope = null;
		switch (URIS.match(uri)) {
		case CONTACTS:
			table = "view_contacts";
			break;
		case LOOKUP:
			table = "view_contacts";
			scope = new String[] {"lookup = ?", path.get(2)};
			break;
		case CONTACT_PHOTO:
			scope = new String[] {"contact_id = ? AND mimetype = ?", path.get(1), Photo.CONTENT_ITEM_TYPE};
			break;
		case LOOKUP_PHOTO:
			scope = new String[] {"lookup = ? AND mimetype = ?", path.get(2), Photo.CONTENT_ITEM_TYPE};
			break;
		case DATA:
			break;
		case PHONES:
			scope = new String[] {"mimetype = ?", Phone.CONTENT_ITEM_TYPE};
			break;
		case EMAILS:
			scope = new String[] {"mimetype = ?", Email.CONTENT_ITEM_TYPE};
			break;
		case RAW_CONTACTS:
			table = "raw_contacts";
			break;
		case PHONE_LOOKUP:
			return phoneLookup(path.get(1), projection);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return select(table, scope, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri row;
		switch (URIS.match(uri)) {
		case RAW_CONTACTS:
			ContentValues contact = new ContentValues();
			contact.put(Contacts.LOOKUP_KEY, UUID.randomUUID().toString());
			ContentValues raw = new ContentValues(values);
			raw.put(RawContacts.CONTACT_ID, db.insertOrThrow("contacts", null, contact));
			row = ContentUris.withAppendedId(RawContacts.CONTENT_URI, db.insertOrThrow("raw_contacts", null, raw));
			break;
		case DATA:
			row = ContentUris.withAppendedId(Data.CONTENT_URI, db.insertOrThrow("data", null, values));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		changed(1);
		return row;
	}

	/**
	 * Deletes the contact of a lookup key with its raw contacts and data rows.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Here only a lookup-key URI deletes; Android also deletes through the contacts,
		// raw_contacts and data URIs.
		if (URIS.match(uri) != LOOKUP) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		String[] key = {uri.getPathSegments().get(2)};
		db.delete("data", "raw_contact_id IN (SELECT r._id FROM raw_contacts r JOIN contacts c"
				+ " ON r.contact_id = c._id WHERE c.lookup = ?)", key);
		db.delete("raw_contacts", "contact_id IN (SELECT _id FROM contacts WHERE lookup = ?)", key);
		return changed(db.delete("contacts", "lookup = ?", key));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Every update throws in this stub, while Android's contacts provider accepts updates.
		throw new UnsupportedOperationException("The code updates no contacts: " + uri);
	}

	/**
	 * The phones that PhoneNumberUtils.compare finds equal to number, under PhoneLookup's column
	 * names (_id is the contact's).
	 */
	private Cursor phoneLookup(String number, String[] projection) {
		Cursor phones = db.rawQuery("SELECT contact_id AS _id, display_name, data2 AS type, data3 AS label,"
				+ " data1 AS number, lookup FROM view_data WHERE mimetype = ?", new String[] {Phone.CONTENT_ITEM_TYPE});
		MatrixCursor result = new MatrixCursor(projection != null ? projection : phones.getColumnNames());
		try {
			while (phones.moveToNext()) {
				if (PhoneNumberUtils.compare(number, phones.getString(4))) {
					MatrixCursor.RowBuilder row = result.newRow();
					for (String column : result.getColumnNames()) {
						row.add(phones.getString(phones.getColumnIndexOrThrow(column)));
					}
				}
			}
		} finally {
			phones.close();
		}
		return result;
	}
}
