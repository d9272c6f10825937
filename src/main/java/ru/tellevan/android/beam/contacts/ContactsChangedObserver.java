package ru.tellevan.android.beam.contacts;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

public class ContactsChangedObserver extends ContentObserver {
	private ContactsChangedListener listener;

	public ContactsChangedObserver(ContactsChangedListener listener) {
		// The main-thread Handler makes onChange, and the listener, run on the main thread.
		super(new Handler(Looper.getMainLooper()));
		this.listener = listener;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		listener.onContactsChanged();
	}
}
