// Stand-in for the device's content providers: the SQLite base the contacts, call-log and SMS stand-ins share.
package ru.tellevan.android.beam.stubs.providers;

import android.content.ContentProvider;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.Arrays;

/**
 * Base of the host's stand-ins for the device's content providers (Robolectric has none): an
 * in-memory SQLite database made by the given statements, queries that watch the provider's
 * notification URI, and the notice of a change.
 */
abstract class HostProvider extends ContentProvider {
	protected SQLiteDatabase db;
	private final Uri notificationUri;
	private final String[] schema;

	HostProvider(Uri notificationUri, String... schema) {
		this.notificationUri = notificationUri;
		this.schema = schema;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String statement : schema) {
			db.execSQL(statement);
		}
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Rows of table that meet the URI's own condition (scope: a clause and its values, or null)
	 * and the caller's selection.
	 */
	protected Cursor select(String table, String[] scope, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = db.query(table, projection, where(scope, selection), args(scope, selectionArgs), null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), notificationUri);
		return cursor;
	}

	protected static String where(String[] scope, String selection) {
		return scope == null ? selection : DatabaseUtils.concatenateWhere(scope[0], selection);
	}

	protected static String[] args(String[] scope, String[] selectionArgs) {
		if (scope == null) {
			return selectionArgs;
		}
		String[] values = Arrays.copyOfRange(scope, 1, scope.length);
		return selectionArgs == null ? values : DatabaseUtils.appendSelectionArgs(values, selectionArgs);
	}

	/**
	 * Tells the observers of the notification URI that count rows changed, if any did.
	 */
	protected int changed(int count) {
		if (count > 0) {
			getContext().getContentResolver().notifyChange(notificationUri, null);
		}
		return count;
	}
}
