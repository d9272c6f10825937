package ru.tellevan.android.beam.contacts;

import android.database.ContentObserver;

public class ContactsChangedObserver extends ContentObserver {
	private ContactsChangedListener listener;

	public ContactsChangedObserver(ContactsChangedListener listener) {
		// Without a handler, onChange runs on the thread that delivers the notification, and the
		// listener is called there.
		super(null);
		this.listener = listener;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		listener.onContactsChanged();
	}
}
