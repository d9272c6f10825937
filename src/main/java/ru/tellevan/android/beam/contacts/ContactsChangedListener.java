/*
 * Callback invoked when the device's contacts data changes.
 */
package ru.tellevan.android.beam.contacts;

public interface ContactsChangedListener {
	void onContactsChanged();
}
