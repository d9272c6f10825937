// Stand-in for the device's SMS store (content://sms), on SQLite.
package ru.tellevan.android.beam.stubs.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import java.util.List;

/**
 * Stand-in for the device's SMS store (content://sms), which Robolectric lacks: one table of
 * messages (type 1 inbox, 2 sent) with the columns the code reads, newest first unless another
 * order is asked. content://sms/inbox and content://sms/sent hold one type, content://sms/ID one
 * message and content://sms/conversations/ID one thread. A new message joins the thread of an
 * earlier one whose number PhoneNumberUtils.compare finds equal, or starts a thread.
 */
public class SmsProvider extends HostProvider {
	private static final Uri SMS = Uri.parse("content://sms");

	public SmsProvider() {
		super(SMS, "CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
				+ " person INTEGER, date INTEGER, read INTEGER, type INTEGER, body TEXT)");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return select("sms", scope(uri), projection, selection, selectionArgs, sortOrder != null ? sortOrder : "date DESC");
	}

	/**
	 * A message put in the inbox is unread, one put anywhere else is read, unless the values say.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		String[] scope = scope(uri);
		if (scope != null && scope[0].equals("type = ?")) {
			row.put("type", Integer.parseInt(scope[1]));
		}
		if (!row.containsKey("date")) {
			row.put("date", System.currentTimeMillis());
		}
		if (!row.containsKey("read")) {
			row.put("read", "1".equals(row.getAsString("type")) ? 0 : 1);
		}
		row.put("thread_id", thread(row.getAsString("address")));
		long id = db.insertOrThrow("sms", null, row);
		changed(1);
		return ContentUris.withAppendedId(SMS, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String[] scope = scope(uri);
		return changed(db.update("sms", values, where(scope, selection), args(scope, selectionArgs)));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String[] scope = scope(uri);
		return changed(db.delete("sms", where(scope, selection), args(scope, selectionArgs)));
	}

	private static String[] scope(Uri uri) {
		List<String> path = uri.getPathSegments();
		if (path.isEmpty()) {
			return null;
		} else if (path.get(0).equals("inbox")) {
			return new String[] {"type = ?", "1"};
		} else if (path.get(0).equals("sent")) {
			return new String[] {"type = ?", "2"};
		} else if (path.get(0).equals("conversations")) {
			return new String[] {"thread_id = ?", path.get(1)};
		}
		return new String[] {"_id = ?", path.get(0)};
	}

	private long thread(String address) {
		Cursor threads = db.rawQuery("SELECT address, thread_id FROM sms", null);
		long last = 0;
		try {
			while (threads.moveToNext()) {
				if (PhoneNumberUtils.compare(address, threads.getString(0))) {
					return threads.getLong(1);
				}
				last = Math.max(last, threads.getLong(1));
			}
		} finally {
			threads.close();
		}
		return last + 1;
	}
}
