/*
 * Sends the user to the system contacts app to insert or edit a contact for a phone number. It
 * chooses between the two by whether a contact already holds that number. Lookups go through an
 * MTTContact instance or through this class's own PhoneLookup queries. The editor's result returns
 * to the calling activity's onActivityResult under ADD_CONTACT or EDIT_CONTACT.
 */
package ru.tellevan.android.beam;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class AddOrEditContact {

	/**
	 * Request codes passed to startActivityForResult, so the caller can tell which editor
	 * returned.
	 */
	public static final int ADD_CONTACT = 100;
	public static final int EDIT_CONTACT = 101;
	
	/**
	 * Takes the id, display name and lookup key from the given MTTContact. A null id means no
	 * contact holds the number, so an insert form prefilled with the number and name opens instead
	 * of the editor.
	 */
	public static void addOrEditContactByNumber(Activity a, MTTContact mttcont, String number) {
		String contactNumber = number;
		String contactID = mttcont.getId(contactNumber);
		if(contactID == null) {
			String contactName = mttcont.getDisplayName(contactNumber);
			addNewContact(a, contactNumber, contactName);
		} else {
			editContact(a, mttcont, contactNumber);
		}
	}
	
	/**
	 * Makes the same choice without an MTTContact instance: the id comes from MTTContact's static
	 * lookup, and the name and lookup key come from the queries below.
	 */
	public static void addOrEditContactByNumber(Activity a, String number) {
		String contactNumber = number;
		String contactID = MTTContact.getId(a, contactNumber);
		if(contactID == null) {
			String contactName = getDisplayName(a, contactNumber);
			addNewContact(a, contactNumber, contactName);
		} else {
			editContact(a, getLookupKey(a, contactNumber) );
		}
	}
	
	/**
	 * Builds a new MTTContact on each call and returns true when it finds an id for the number.
	 */
	public static boolean contactInList(Context context, String number) {
		MTTContact mttcont = new MTTContact(context);
		String contactNumber = number;
		String contactID = mttcont.getId(contactNumber);
		return (contactID != null);
	}
	
	public static void addNewContact( Activity a, String phoneNumber, String contactName) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        //add name and phone number to new contact
        intent.putExtra(ContactsContract.Intents.Insert.NAME, contactName);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
        a.startActivityForResult(intent, ADD_CONTACT);
	}
	
	public static void editContact(Activity a, MTTContact mttcont, String contactNumber) {
		String lookupKey = mttcont.getLookupKey(contactNumber);
		editContact(a, lookupKey);
	}
	
	/**
	 * Resolves the lookup key to the contact's current content URI with lookupContact before
	 * handing it to the editor.
	 */
	public static void editContact(Activity a, String lookupKey) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        // The Contact's Lookup Key
    	Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
        Uri res = ContactsContract.Contacts.lookupContact(a.getContentResolver(), lookupUri);
        intent.setData(res);
        a.startActivityForResult(intent, EDIT_CONTACT);
	}
	
	/**
	 * Resolves the contact by its row id instead of a lookup key, then opens the same editor.
	 */
	public static void editContact2(Activity a, long id) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
    	Uri lookupUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        Uri res = ContactsContract.Contacts.lookupContact(a.getContentResolver(), lookupUri);
        intent.setData(res);
        a.startActivityForResult(intent, EDIT_CONTACT);
	}
	
	/**
	 * Returns the display name from the last matching row, null when no contact matches, and ""
	 * for a null or empty number without querying.
	 */
	public static String getDisplayName( Context context, String phoneNumber) {
		String result = null;
		if (phoneNumber != null && phoneNumber.length() != 0) {
			ContentResolver localContentResolver = context.getContentResolver();
			Cursor contactLookupCursor = localContentResolver.query( Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(phoneNumber)),
					new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID }, 
					null, null, null);
			try {
				// Reads every row, so when several contacts share the number, the last one wins.
				while (contactLookupCursor.moveToNext()) {
					result = contactLookupCursor.getString(contactLookupCursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
				}
			}
			finally {
				// Closing in finally releases the cursor even if a column lookup throws.
				contactLookupCursor.close();
			}
		} else {
			result = "";
		}
		return result;
	}
	
	/**
	 * Follows the same rules as getDisplayName but returns the contact's lookup key.
	 */
	public static String getLookupKey( Context context, String phoneNumber) {
		String result = null;
		if (phoneNumber != null && phoneNumber.length() != 0) {
			ContentResolver localContentResolver = context.getContentResolver();
			Cursor contactLookupCursor = localContentResolver.query( Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(phoneNumber)),
					new String[] { ContactsContract.PhoneLookup.LOOKUP_KEY, ContactsContract.PhoneLookup._ID }, 
					null, null, null);
			try {
				while (contactLookupCursor.moveToNext()) {
					result = contactLookupCursor.getString(contactLookupCursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.LOOKUP_KEY));
				}
			}
			finally {
				contactLookupCursor.close();
			}
		} else {
			result = "";
		}
		return result;
	}
	
	
	
}
