// Stand-in for the device's call log (content://call_log/calls), on SQLite.
package ru.tellevan.android.beam.stubs.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog.Calls;

/**
 * Stand-in for the device's call log (content://call_log/calls), which Robolectric lacks: the
 * calls with the columns the code reads, newest first unless another order is asked.
 */
public class CallLogProvider extends HostProvider {

	public CallLogProvider() {
		super(Calls.CONTENT_URI, "CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
				+ " type INTEGER, date INTEGER, duration INTEGER, name TEXT, numbertype INTEGER)");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return select("calls", null, projection, selection, selectionArgs,
				sortOrder != null ? sortOrder : Calls.DEFAULT_SORT_ORDER);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insertOrThrow("calls", null, values);
		changed(1);
		return ContentUris.withAppendedId(Calls.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return changed(db.update("calls", values, selection, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return changed(db.delete("calls", selection, selectionArgs));
	}
}
