/*
 * AsyncTaskLoader that reads every phone row from the contacts provider, builds a ContactPhone
 * list sorted with BY_NAME_COMPARATOR and caches it. The constructor registers an observer on the
 * contacts URI, and each change forces a reload. onReset drops the cache and unregisters the
 * observer. The name column is chosen once, from a preference read at construction.
 */
package ru.tellevan.android.beam.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.tellevan.android.beam.PhonePreferenceManager;

public class ContactsLoader extends AsyncTaskLoader<List<ContactPhone>> {
	private ContentResolver resolver;
	private MyContentObserver observer;
	private List<ContactPhone> contactPhones;
	private boolean firstNameFirst;

	public ContactsLoader(Context context) {
		super(context);
		resolver = context.getContentResolver();
		observer	= new MyContentObserver();
		resolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true,
				observer);
		// Read only here, so a later preference change does not affect this loader instance.
		firstNameFirst = PhonePreferenceManager.firstNameFirst(context);
	}

	@Override
	protected void onStartLoading() {
		// A cached list is delivered at once without requerying; otherwise a background load
		// starts.
		if (contactPhones != null) {
			deliverResult(contactPhones);
		} else {
			forceLoad();
		}
	}

	@Override
	public List<ContactPhone> loadInBackground() {
		// Filled locally, then stored in the field so later starts can reuse it.
		List<ContactPhone> result = new ArrayList<ContactPhone>();

		String nameKey;
		if (firstNameFirst) {
			nameKey = ContactsContract.Contacts.DISPLAY_NAME;
		} else {
			nameKey = ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE;
		}
		
		// The null projection fetches all columns, though only the chosen name column and the
		// number are read.
		Cursor phones = resolver.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				null,
				null,
				null,
				null);

		while (phones.moveToNext()) {
			String name = phones.getString(phones.getColumnIndex(nameKey));
			String phoneNumber = phones
					.getString(phones
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			result.add(new ContactPhone(name, phoneNumber));
		}
		
		phones.close();
		Collections.sort(result, ContactPhone.BY_NAME_COMPARATOR);
		// Stored so that the next onStartLoading can deliver it without another query.
		contactPhones = result;
		return result;
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		if (contactPhones != null) {
			contactPhones = null;
		}

		// After this, contact changes no longer trigger reloads.
		resolver.unregisterContentObserver(observer);
	}
	
	private class MyContentObserver extends ContentObserver {
	
		public MyContentObserver() {
			super(new Handler(Looper.getMainLooper()));
		}
		
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Runs on the main thread through the main-looper Handler; forceLoad starts a fresh
			// background query.
			forceLoad();
		}
	}
}
