/*
 * Answers the app's contact, phone, e-mail and call-log questions by building ContentResolver
 * queries against the Android contacts and call-log providers. It returns raw cursors or
 * CursorLoaders for list screens, and single values, lists or maps that it reads out and closes
 * itself. Instance methods share one ContentResolver, the Context, the chosen name column for
 * sorting and the phone type labels loaded in the constructor; static methods take a Context and
 * stand alone. Favorites are stored as phone Data row ids in FavoriteContactNumberClass, and
 * resetFavoriteContactsInSP replaces or drops ids whose rows have gone, so calling it before the
 * favorite queries keeps them from missing entries. Phone matching mixes exact LIKE queries with
 * full scans that compare numbers after TelephoneNumber normalization.
 */
package ru.tellevan.android.beam;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.content.CursorLoader;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.tellevan.android.beam.core.MTTPhoneCore;
import ru.tellevan.android.beam.core.Maybe;
import ru.tellevan.android.beam.library.R;

public class SupportForContactAPIClass {
	/**
	 * Taken from the context in the constructor; every instance query and loader-free read goes
	 * through this one resolver.
	 */
	private ContentResolver mResolver;
	
	/**
	 * Provider column names, not flags: they are pasted straight into ORDER BY clauses and, in
	 * getFilteredContacts, into the WHERE clause, so any value stored in the sort fields must be a
	 * real column of the queried table.
	 */
	public static final String AlterSortingContact = "display_name_alt";
	public static final String StandSortingContact = "display_name";
	/**
	 * Sort column for queries on the Contacts table; the constructor overwrites this default from
	 * the name-order preference.
	 */
	private String mTypeSortingContact = StandSortingContact; //default

	public static final String AlterSortingPhone = "display_name_alt";
	public static final String StandSortingPhone = "display_name";
	/**
	 * Sort column for queries on the Phone data table, used by the favorite number cursors and
	 * loaders.
	 */
	private String mTypeSortingPhone = StandSortingPhone; //default

	/**
	 * Index into mobile_type_array used by getNameAndTypeFromPhoneNumber when a number matches no
	 * contact, so that array needs at least 22 entries.
	 */
	public static final int UNKNOWN_PHONE_TYPE = 21;

	private Context mCont;
	/**
	 * Phone type labels indexed directly by the provider's Phone.TYPE value; loaded once here and
	 * reused by getNameAndTypeFromPhoneNumber and getPhoneStringTypeFromIdType.
	 */
	private String[] mPhoneTypesArray;

    public SupportForContactAPIClass(Context mContext) {
		mCont = mContext;
		mResolver = mContext.getContentResolver();
		// The same preference picks both sort fields: true selects display_name, false selects
		// display_name_alt, so contact and phone lists always start out in the same name order.
		if(PhonePreferenceManager.firstNameFirst(mCont)) mTypeSortingContact = StandSortingContact;
		else mTypeSortingContact = AlterSortingContact;

		if(PhonePreferenceManager.firstNameFirst(mCont)) mTypeSortingPhone  = StandSortingPhone;
		else mTypeSortingPhone = AlterSortingPhone;

		// The static getAllPhoneInfo cannot use this field and loads its own copy of the same
		// array.
		mPhoneTypesArray = mContext.getResources().getStringArray(R.array.mobile_type_array);
	}
    
    /**
     * Overrides both sort columns at once; pass one of the constants above. Loaders and cursors
     * already built keep the column they were created with, only later calls see the new one.
     */
    public void setTypeSorting(String typeSorting) {
    	mTypeSortingContact = typeSorting;
    	mTypeSortingPhone = typeSorting;
    }
    
    public String getTypeSortingContact() {
    	return mTypeSortingContact;
    }

    public String getTypeSortingPhone() {
    	return mTypeSortingPhone;
    }

    public ContentResolver getContentResolver() {
    	return mResolver;
    }
      
    /**
     * Returns every contact with at least one phone row, sorted by the current contact sort column
     * with COLLATE LOCALIZED; the caller owns the cursor and must close it.
     */
    public Cursor getAllContacts() {
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		String projection[] = {ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE};
		String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER+ " = '"+ 1 + "'";
		String[] selectionArgs = null;
		String sortOrder = mTypeSortingContact+" COLLATE LOCALIZED ASC";
		Cursor cursAllContact = mResolver.query(uri, projection, selection, selectionArgs, sortOrder);
		return cursAllContact;
    }


    /**
     * Walks every phone Data row and collects the CONTACT_ID of each row whose number
     * isYouMagicNumber accepts. A contact with two qualifying numbers is added twice, and the list
     * is empty when there are no phone rows or when MTTPhoneManager has no core.
     */
    public List<Long> getBeamValueForContactList() {
		Uri uri = Phone.CONTENT_URI;
		String projection[] = {Phone._ID, Phone.NUMBER, Phone.CONTACT_ID};
		String selection = null; 
		String[] selectionArgs = null;
		String sortOrder = null;
		List<Long> listSyncDataId = new ArrayList<Long>();
		Cursor cursAllPhone = mResolver.query(uri, projection, selection, selectionArgs, sortOrder);
		// moveToFirst returns false on an empty cursor, so the loop is skipped and the cursor is
		// still closed below.
		if (cursAllPhone.moveToFirst()) {
			while (!cursAllPhone.isAfterLast()) {
		    	String number;
		    	number = cursAllPhone.getString(cursAllPhone.getColumnIndex(Phone.NUMBER));
		    	long contactId = cursAllPhone.getLong(cursAllPhone.getColumnIndex(Phone.CONTACT_ID));
		    	if(isYouMagicNumber(number) == true) {
			    	listSyncDataId.add(contactId);
		    	}
		    	cursAllPhone.moveToNext();
		    }
		 }
		cursAllPhone.close();
		return listSyncDataId;
    }    
    
    /**
     * Loads a contact's photo by contact id and always falls back to the
     * nd_userlist_default_picture drawable when there is no photo to decode.
     */
    public static Bitmap getBitmapFromContactId(Context mContext, long contactId) {
	    Bitmap photo = null;
	    // Ids of 0 and above are queried; negative ids, such as the -1 the lookup methods here
	    // return for not found, go straight to the default picture.
	    if(contactId > -1) {
	    	Uri contact = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
	    	InputStream photo_stream = Contacts.openContactPhotoInputStream(mContext.getContentResolver(), contact);
	    	// When the contact has no photo the stream is null and decodeStream yields null, which
	    	// is what triggers the fallback below.
	    	photo = BitmapFactory.decodeStream(photo_stream);
	    	if(photo_stream != null) {
				try {
					photo_stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	    }
	    if(photo == null) {
	    	photo = 	BitmapFactory.decodeResource(mContext.getResources(), R.drawable.nd_userlist_default_picture); // default picture for this contact
	    }
	    return photo;
    }

    /**
     * Same result as getBitmapFromContactId but keyed by lookup key: a null key, an empty key, a
     * missing photo and an IllegalArgumentException from the lookup URI all end in the default
     * picture.
     */
    public static Bitmap getBitmapFromLookUpKey(Context mContext, String lookUpKey) {
	    Bitmap photo = null;
	    if(lookUpKey != null) {
	    	if(lookUpKey.equals("") == false) {
				try {
					Uri contact = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookUpKey);
					InputStream photo_stream = Contacts.openContactPhotoInputStream(mContext.getContentResolver(), contact);
					photo = BitmapFactory.decodeStream(photo_stream);
					if(photo == null) {
				    	photo = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.nd_userlist_default_picture); // default picture for this contact
				    }
					if(photo_stream != null) {
						try {
							photo_stream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (IllegalArgumentException e) {
					photo = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.nd_userlist_default_picture); // default picture for this contact
				}
	    	} else photo = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.nd_userlist_default_picture); // default picture for this contact
	    } else photo = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.nd_userlist_default_picture); // default picture for this contact
	    return photo;
    }
    
    /**
     * Loader form of getAllContacts with the same projection, filter and sort; the sort column is
     * captured when the loader is created, and the loader, not the caller, manages the cursor.
     */
    public CursorLoader getAllContactsLoader() {
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		String projection[] = {ContactsContract.Contacts._ID,  ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE};
		String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER+ " = '"+ 1 + "'";
		String[] selectionArgs = null;
		String sortOrder = mTypeSortingContact + " COLLATE LOCALIZED ASC";
		
		CursorLoader cl = new CursorLoader(mCont,  uri, projection, selection, selectionArgs, sortOrder);
		return cl;
    }

    /**
     * Returns the ACCOUNT_TYPE of each raw contact joined into the given aggregate contact, in
     * provider order; entries can be null and the list is empty for an unknown id.
     */
    public List<String> getListAccountTypesForContact(long contactId) {
		Uri uri = RawContacts.CONTENT_URI;
		String projection[] = {RawContacts._ID, RawContacts.CONTACT_ID, RawContacts.ACCOUNT_TYPE};
		String selection = RawContacts.CONTACT_ID  + " = " + String.valueOf(contactId);
		String[] selectionArgs = null; 
		String sortOrder = null;
		Cursor cursAccountTypes = mResolver.query(uri, projection, selection, selectionArgs, sortOrder);
		List<String> listAccountTypes = new ArrayList<String>();
		if (cursAccountTypes.moveToFirst()) {
			while (!cursAccountTypes.isAfterLast()) {
				int contactNumberColumnIndex = cursAccountTypes.getColumnIndex(RawContacts.ACCOUNT_TYPE);
				listAccountTypes.add(cursAccountTypes.getString(contactNumberColumnIndex));
				cursAccountTypes.moveToNext();
			}
		}
		cursAccountTypes.close();
		return listAccountTypes;
    }
    
	/**
	 * Reports true as soon as one raw contact's account type equals the account_type_google
	 * string, or its last dot-separated part equals the account_type_pcsc or account_type_sim
	 * string; false for a contact with no raw contacts.
	 */
	public boolean isContactEdit(long contactId) {
		List<String> listAccountTypes = getListAccountTypesForContact(contactId);
		boolean isContactEdit = false;
		String Google = mCont.getResources().getString(R.string.account_type_google);
		String Pcsc = mCont.getResources().getString(R.string.account_type_pcsc);
		String Sim = mCont.getResources().getString(R.string.account_type_sim);
		if(listAccountTypes != null) {
			for(String type : listAccountTypes) {
				// Raw contacts with no account carry a null type; skipping them avoids calling
				// equals on null.
				if(type == null) continue;
				if(type.equals(Google)) {
					isContactEdit = true;
					break;
				} else {
					// lastIndexOf gives -1 when there is no dot, so the substring starts at 0 and
					// the whole type is compared; for a type of "x.y.sim" the compared part is
					// "sim".
					int i = type.lastIndexOf(".");
					String realType = type.substring(i+1, type.length());
					if(realType.equals(Pcsc)) {
						isContactEdit = true;
						break;
					}
					else if(realType.equals(Sim)) {
						isContactEdit = true;
						break;
					}
				}
			}
		}
		return isContactEdit;
	};
	
    /**
     * isPhoneId chooses what contactId means: a phone Data row id, giving at most one row, or a
     * contact id, giving all of that contact's numbers. The id travels as a bound argument; the
     * caller closes the cursor.
     */
    public Cursor getContactPhoneNumbersAndTypes(long contactId, boolean isPhoneId) {
		Uri uri = Phone.CONTENT_URI;
		String projection[] = {Phone._ID,Phone.NUMBER,  Phone.TYPE};
        String pContactId =  String.valueOf(contactId);
        String[] selectionArgs = {pContactId};
        String selection;
        if(isPhoneId) {
        	selection = Phone._ID + "=?";
        } else {
            selection = Phone.CONTACT_ID + "=?";
        }
		String sortOrder = null;
		Cursor cursPhoneNumber = mResolver.query(uri, projection, selection, selectionArgs, sortOrder);
		return cursPhoneNumber;
    }

 // Mail for this contact, with TYPE
    public Cursor getContactMailsAndTypes(long contactId) {
		// DATA holds the address itself; one row per stored address of the contact, caller closes
		// the cursor.
		Uri uri = Email.CONTENT_URI;
		String projection[] = {Email._ID, Email.DATA, Email.TYPE, Email.CONTACT_ID};
		String selection = Email.CONTACT_ID + " = " + contactId;
		String[] selectionArgs = null;
		String sortOrder = null;
		return mResolver.query(uri, projection, selection, selectionArgs, sortOrder);
	}
    
    /**
     * Matches contacts with a phone whose name in the current sort column contains srchName
     * anywhere: the term is wrapped in % so LIKE matches a substring, ASCII-case-insensitively,
     * and any % or _ typed by the user also act as wildcards. A null projection returns all
     * columns, and the list is sorted by UPPER of the name rather than by localized collation.
     */
    public Cursor getFilteredContacts(String srchName) {
		String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER 
			+ " = 1 AND " + mTypeSortingContact + " like ?"; 
		 String[] selectionArgs = {"%" + srchName + "%"};
		 String sortOrder = "UPPER("+ mTypeSortingContact + ") ASC";
	    Cursor phone = mResolver.query(ContactsContract.Contacts.CONTENT_URI, 
		        null, 
		        selection,
		        selectionArgs, 
		       sortOrder);
		return phone;
    }


    /**
     * Starred contacts that also have a phone number; STARRED <> 0 accepts any non-zero starred
     * value.
     */
    public Cursor getAllFavoriteContacts() {
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		String projection[] = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE};
		String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + " = '"+ 1 + "'" + " AND " + ContactsContract.Contacts.STARRED + " <>" + 0;
		String[] selectionArgs = null;
		String sortOrder = mTypeSortingContact + " COLLATE LOCALIZED ASC";
		return mResolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    
    /**
     * Returns the LOOKUP_KEY of the contact with this _ID, or null when no such contact exists;
     * the cursor is closed here.
     */
    public String getLookUpKeyFromId(long contactId) {
		Uri uri = Contacts.CONTENT_URI;
		String projection[] = {Contacts._ID, Contacts.LOOKUP_KEY};
		String selection = Contacts._ID + " = " + contactId;
		String[] selectionArgs = null;
		String sortOrder = null;
		Cursor cursLookUpKey = mResolver.query(uri, projection, selection, selectionArgs, sortOrder);
		String LookUpKey = null;
		if (cursLookUpKey.moveToFirst()) {
				int contactNumberColumnIndex = cursLookUpKey.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
				LookUpKey = cursLookUpKey.getString(contactNumberColumnIndex);
		}
		cursLookUpKey.close();
		return LookUpKey;
    }

    
    /**
     * Every phone row with its number, type and owning contact's lookup key, unsorted; the caller
     * closes the cursor.
     */
    public Cursor getAllPhoneNumbersCursor() {
		Uri uri = Phone.CONTENT_URI;
		String projection[] = {Phone._ID,Phone.NUMBER,  Phone.TYPE, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY};
		String selection = null; 
		String[] selectionArgs = null;
		String sortOrder = null;
		Cursor cursPhoneNumber = mResolver.query(uri, projection, selection, selectionArgs, sortOrder);
		return cursPhoneNumber;
    }

    
    /**
     * Returns the NUMBER text of every phone row exactly as stored, skipping nulls and keeping
     * duplicates; getPhoneIdFromNumber uses it as its fallback scan.
     */
    public List<String> getAllPhoneNumbers() {
		Uri uri = Phone.CONTENT_URI;
		String projection[] = {Phone._ID,Phone.NUMBER};
		String selection = null; 
		String[] selectionArgs = null;
		String sortOrder = null;
		Cursor cursPhoneNumber = mResolver.query(uri, projection, selection, selectionArgs, sortOrder);
		List<String> listPhoneNumbers = new ArrayList<String>();
		if (cursPhoneNumber.moveToFirst()) {
			while (!cursPhoneNumber.isAfterLast()) {
				int contactNumberColumnIndex = cursPhoneNumber.getColumnIndex(Phone.NUMBER);
				String phoneNumber = cursPhoneNumber.getString(contactNumberColumnIndex);
				if(phoneNumber != null) listPhoneNumbers.add(phoneNumber);
				cursPhoneNumber.moveToNext();
			}
		}
		cursPhoneNumber.close();
		return listPhoneNumbers;
    }

    
    /**
     * Collects the numbers of the contact with this lookup key and returns the stored form of the
     * one whose TelephoneNumber.uniformNoPlus result equals phoneNumberFromBeam, so the incoming
     * number must already be in that form to match. The loop does not stop at a match, so the last
     * matching number wins; with no match the incoming number is returned unchanged.
     */
    public String getRealPhoneNumberFromBeamPhone(String lookUpKey, String phoneNumberFromBeam) {
		Uri uri = Phone.CONTENT_URI;
		String projection[] = {Phone._ID,Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY};
		String selection = ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " like ?";
		// LIKE without % compares the whole value; String.valueOf turns a null key into the text
		// "null" instead of a null argument.
		String[] selectionArgs = {String.valueOf(lookUpKey)};
		String sortOrder = null;
		Cursor cursPhoneNumber = mResolver.query(uri, projection, selection, selectionArgs, sortOrder);
		String realNumber = null;
		List<String> listPhoneNumbers = new ArrayList<String>();
		if (cursPhoneNumber.moveToFirst()) {
			while (!cursPhoneNumber.isAfterLast()) {
				int contactNumberColumnIndex = cursPhoneNumber.getColumnIndex(Phone.NUMBER);
				String phoneNumber = cursPhoneNumber.getString(contactNumberColumnIndex);
				if(phoneNumber != null) listPhoneNumbers.add(phoneNumber);
				cursPhoneNumber.moveToNext();
			}
		}
		for(int i = 0 ; i < listPhoneNumbers.size(); i++) {
			String unifurmTemp = TelephoneNumber.uniformNoPlus(listPhoneNumbers.get(i));
			if(unifurmTemp.equals(phoneNumberFromBeam)) realNumber = listPhoneNumbers.get(i);
		}
		cursPhoneNumber.close();
		if(realNumber == null) realNumber = phoneNumberFromBeam;
		return realNumber;
    }

    /**
     * All e-mail rows with address, type and lookup key; Phone.LOOKUP_KEY names the same lookup
     * column shared by every data kind. The caller closes the cursor.
     */
    public Cursor getAllMails() {
		Uri uri = Email.CONTENT_URI;
		String projection[] = {Email._ID, Email.DATA, Email.TYPE, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY};
		String selection = null; 
		String[] selectionArgs = null;
		String sortOrder = null;
		Cursor cursPhoneNumber = mResolver.query(uri, projection, selection, selectionArgs, sortOrder);
		return cursPhoneNumber;
    }

    /**
     * Returns the stored NUMBER of a phone row, or null once that row is gone;
     * resetFavoriteContactsInSP relies on this null to spot stale favorite ids.
     */
    public String getNumberFromPhoneId(long phoneId) {
		Uri uri = Phone.CONTENT_URI;
		String projection[] = {Phone._ID,Phone.NUMBER};
		String selection = Phone._ID + " = " + phoneId;
		String[] selectionArgs = null;
		String sortOrder = null;
		Cursor cursPhoneNumber = mResolver.query(uri, projection, selection, selectionArgs, sortOrder);
		String phoneNumber = null;
		if (cursPhoneNumber.moveToFirst()) {
				int contactNumberColumnIndex = cursPhoneNumber.getColumnIndex(Phone.NUMBER);
				phoneNumber = cursPhoneNumber.getString(contactNumberColumnIndex);
		}
		cursPhoneNumber.close();
		return phoneNumber;
    }


    /**
     * Display name of the first phone row whose NUMBER equals phoneNumber under LIKE; when several
     * contacts share the number, the provider's first row decides. Null when none match.
     */
    public String getDisplayNameFromPhoneNumber(String phoneNumber) {
		Uri uri = Phone.CONTENT_URI;
		String projection[] = {Phone._ID,Phone.NUMBER,  Phone.DISPLAY_NAME};
		String selection = Phone.NUMBER + " like ?";
		String[] selectionArgs = {String.valueOf(phoneNumber)};
		String sortOrder = null;
		Cursor cursPhoneNumber = mResolver.query(uri, projection, selection, selectionArgs, sortOrder);
		String displayName = null;
		if (cursPhoneNumber.moveToFirst()) {
				int contactNumberColumnIndex = cursPhoneNumber.getColumnIndex(Phone.DISPLAY_NAME);
				displayName = cursPhoneNumber.getString(contactNumberColumnIndex);
		}
		cursPhoneNumber.close();
		return displayName;
    }

    /**
     * Name taken from the first phone row carrying this lookup key, so a contact with no phone
     * rows gives null even though it exists.
     */
    public String getDisplayNameFromLookUpKey(String lookUpKey) {
		Uri uri = Phone.CONTENT_URI;
		String projection[] = {Phone._ID,Phone.LOOKUP_KEY,  Phone.DISPLAY_NAME};
		String selection = Phone.LOOKUP_KEY + " like ?";
		String[] selectionArgs = {String.valueOf(lookUpKey)};
		String sortOrder = null;
		Cursor cursPhoneNumber = mResolver.query(uri, projection, selection, selectionArgs, sortOrder);
		String displayName = null;
		if (cursPhoneNumber.moveToFirst()) {
				int contactNumberColumnIndex = cursPhoneNumber.getColumnIndex(Phone.DISPLAY_NAME);
				displayName = cursPhoneNumber.getString(contactNumberColumnIndex);
		}
		cursPhoneNumber.close();
		return displayName;
    }


    /**
     * Two stages: an exact LIKE on the stored NUMBER first; if that finds nothing, every stored
     * number is passed through TelephoneNumber.newUniform and compared with phoneNumber as given,
     * and the first stored text that matches is queried again to fetch its _ID. Returns -1 when
     * both stages fail.
     */
    public long getPhoneIdFromNumber(String phoneNumber) {
		Uri uri = Phone.CONTENT_URI;
		String projection[] = {Phone._ID,Phone.NUMBER};
		String selection = Phone.NUMBER + " like ?";
		String[] selectionArgs = {String.valueOf(phoneNumber)};
		String sortOrder = null;
		Cursor cursPhoneNumber = mResolver.query(uri, projection, selection, selectionArgs, sortOrder);
		long phoneId = -1;
		if (cursPhoneNumber.moveToFirst()) {
				int contactNumberColumnIndex = cursPhoneNumber.getColumnIndex(Phone._ID);
				phoneId = cursPhoneNumber.getLong(contactNumberColumnIndex);
		}
		cursPhoneNumber.close();
		if(phoneId == -1) {
			String pTempNumber = null;
			List<String> allNumber = getAllPhoneNumbers();
			for(int i = 0; i < allNumber.size(); i++) {
				String tempNumber = TelephoneNumber.newUniform(allNumber.get(i));
				// Only the stored side is normalized, so phoneNumber is expected to arrive already
				// in newUniform form for this stage to match.
				if(tempNumber.equals(phoneNumber)) {
					pTempNumber =allNumber.get(i); 
					break;
				}
			}
			if(pTempNumber != null) {
				selection =  Phone.NUMBER + " like ?";
				selectionArgs = new String[] {pTempNumber};
				// The second query uses the stored text, not the normalized one, because the
				// provider's NUMBER column holds the stored form.
				Cursor cursPhoneNumber2 = mResolver.query(uri, projection, selection, selectionArgs, sortOrder);
				if (cursPhoneNumber2.moveToFirst()) {
					int contactNumberColumnIndex = cursPhoneNumber2.getColumnIndex(Phone._ID);
					phoneId = cursPhoneNumber2.getLong(contactNumberColumnIndex);
				}
				cursPhoneNumber2.close();
			}
		}
		return phoneId;
    }

    /**
     * Lookup key of the first phone row whose NUMBER equals phoneNumber under LIKE; unlike the
     * static getContactLookUpKeyFromNumber it has no substring or normalized fallback and returns
     * null on a miss.
     */
    public String getContactLookUpKeyFromPhoneNumber(String phoneNumber) {
		Uri uri = Phone.CONTENT_URI;
		String projection[] = {Phone._ID,ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,  Phone.NUMBER};
		String selection = Phone.NUMBER + " like ?";
		String[] selectionArgs = {String.valueOf(phoneNumber)};
		String sortOrder = null;
		Cursor cursPhoneNumber = mResolver.query(uri, projection, selection, selectionArgs, sortOrder);
		String lookUp = null;
		if (cursPhoneNumber.moveToFirst()) {
			int contactNumberColumnIndex = cursPhoneNumber.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY);
			lookUp = cursPhoneNumber.getString(contactNumberColumnIndex);
		}
		cursPhoneNumber.close();
		return lookUp;
    }
    
    /**
     * Lookup key of the contact owning phone row phoneId, or null when that row no longer exists.
     */
    public String getLookUpKeyIdFromPhoneId(long phoneId) {
		Uri uri = Phone.CONTENT_URI;
		String projection[] = {Phone._ID,Phone.CONTACT_ID ,ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY};
		String selection = Phone._ID + " = " + phoneId;
		String[] selectionArgs = null;
		String sortOrder = null;
		Cursor cursPhoneNumber = mResolver.query(uri, projection, selection, selectionArgs, sortOrder);
		String lookUpKey = null;
		if (cursPhoneNumber.moveToFirst()) {
				int contactContactIdColumnIndex = cursPhoneNumber.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY);
				lookUpKey = cursPhoneNumber.getString(contactContactIdColumnIndex);
		}
		cursPhoneNumber.close();
		return lookUpKey;
    }
    
    /**
     * Three outcomes: the phone row id when the contact has exactly one phone row, -1 when it has
     * more than one, and 0 when it has none, because the initial 0 then stays untouched.
     * resetFavoriteContactsInSP treats both -1 and 0 as no replacement.
     */
    public long getUniquePhoneIdFromLookUpKeyId(String searchLookUpKey) {
		Uri uri = Phone.CONTENT_URI;
		String projection[] = {Phone._ID,Phone.CONTACT_ID ,ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY};
		String selection = ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " like ?";
		String[] selectionArgs = {String.valueOf(searchLookUpKey)};
		String sortOrder = null;
		Cursor cursPhoneNumber = mResolver.query(uri, projection, selection, selectionArgs, sortOrder);
		long phoneId = 0;
		if(cursPhoneNumber.getCount() > 1) phoneId = -1; // more than one number in the contact
		else {
			if (cursPhoneNumber.moveToFirst()) {
				int contactPhoneIdColumnIndex = cursPhoneNumber.getColumnIndex(Phone._ID);
				phoneId = cursPhoneNumber.getLong(contactPhoneIdColumnIndex);
			}
		}
		cursPhoneNumber.close();
		return phoneId;
    }


    /**
     * Address stored in the e-mail row with this id, or null when the row is missing.
     */
    public String getMailFromMailId(long mailId) {
		Uri uri = Email.CONTENT_URI;
		String projection[] = {Email._ID,Email.DATA};
		String selection = Email._ID + " = " + mailId;
		String[] selectionArgs = null;
		String sortOrder = null;
		Cursor cursMail = mResolver.query(uri, projection, selection, selectionArgs, sortOrder);
		String Mail = null;
		if (cursMail.moveToFirst()) {
			int contactNumberColumnIndex = cursMail.getColumnIndex(Email.DATA);
			Mail = cursMail.getString(contactNumberColumnIndex);
		}
		cursMail.close();
		return Mail;
    }
    
    
    /**
     * Resolves a lookup key through CONTENT_LOOKUP_URI and returns a cursor holding only the
     * contact _ID; the caller closes it.
     */
    public Cursor getContactFromLookUpKey(String LookUpKey) {
		Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, LookUpKey);
		String projection[] = {ContactsContract.Contacts._ID};
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;
		Cursor cursContact = mResolver.query(uri, projection, selection, selectionArgs, sortOrder);
		return cursContact;
    }

    /**
     * Reads the first row straight after moveToFirst without checking it, so contactId must name
     * an existing contact.
     */
    public String getContactNameFromId(long contactId) {
		Uri uri = Contacts.CONTENT_URI;
		String projection[] = {Contacts._ID,Contacts.DISPLAY_NAME};
		String selection = Contacts._ID + " = " + contactId;
		String[] selectionArgs = null;
		String sortOrder = null;
		Cursor cursContact = mResolver.query(uri, projection, selection, selectionArgs, sortOrder);
		cursContact.moveToFirst();
	    int NameIndex = cursContact.getColumnIndex(Contacts.DISPLAY_NAME);
	    String value = cursContact.getString(NameIndex);
		cursContact.close();
		return value;
    }

    /**
     * ORs one _ID test per phone id into the selection and sorts by the phone sort column; for ids
     * [5, 9] the loop builds "_id like '5' OR _id like '9' OR " and the trim below leaves "_id
     * like '5' OR _id like '9' ".
     */
    public Cursor getFavoriteContactNumber(List<Long> listPhoneId) {
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String projection[] = {ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
								ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
								ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, 
								ContactsContract.CommonDataKinds.Phone.TYPE};
		String selection = "";
		// An empty selection would return every phone row, so an empty favorites list uses the
		// fixed -10 id instead, which no phone row is expected to carry, giving an empty cursor.
		if(listPhoneId.size() == 0) { //criteria for search wrong numbers
			selection = selection + ContactsContract.CommonDataKinds.Phone._ID + " like '"+-10+"'";
		} else {
			for(int i = 0; i < listPhoneId.size(); i++) {
				selection = selection + ContactsContract.CommonDataKinds.Phone._ID + " like '"+String.valueOf(listPhoneId.get(i))+"'"+ " OR ";
			}
			// The list is non-empty here, so the string always ends in "OR "; cutting three
			// characters removes that operator and leaves one harmless trailing space.
			if(selection.length()>0) selection = selection.substring(0, selection.length()-3); 
		}
		String[] selectionArgs = null;
		String sortOrder =  mTypeSortingPhone + " COLLATE LOCALIZED ASC";
		Cursor cursContact = mResolver.query(uri, projection, selection, selectionArgs, sortOrder);
		return cursContact;
    }

    
    /**
     * Single-id form of getFavoriteContactNumber that also returns the alternative display name;
     * with at most one row the sort order has no effect.
     */
    public Cursor getOneFavoriteContactNumber(Long PhoneId) {
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String projection[] = {ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
								ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
								ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_ALTERNATIVE, 
								ContactsContract.CommonDataKinds.Phone.NUMBER, 
								ContactsContract.CommonDataKinds.Phone.TYPE};
		String selection = ContactsContract.CommonDataKinds.Phone._ID + " like '"+PhoneId+"'";
		String[] selectionArgs = null;
		String sortOrder =  mTypeSortingPhone + " COLLATE LOCALIZED ASC";
		Cursor cursContact = mResolver.query(uri, projection, selection, selectionArgs, sortOrder);
		return cursContact;
    }

    /**
     * The insert happens only when no contact already stores this number. The new row goes to
     * the raw contact of the first Data row of contactId, so contactId must have at least one Data
     * row.
     */
    public static void addPhoneNumberToContact(Context context, long contactId, String number, int type) {
		// The existence check uses getContactLookUpKeyFromNumber, which also matches by substring
		// and after normalization, so a number contained in or normalizing like an already stored
		// number also skips the insert.
		String lookUp = getContactLookUpKeyFromNumber(context, number);
		if(lookUp == null) {
			Uri uri = ContactsContract.Data.CONTENT_URI;
			String projection[] = {ContactsContract.Data._ID, ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.CONTACT_ID};
			String selection = ContactsContract.Data.CONTACT_ID + " = " + contactId;
			String[] selectionArgs = null;
			String sortOrder = null;
	
			Cursor cursContact = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
			// The first Data row of the contact supplies the raw contact id; when the contact
			// joins several raw contacts, provider order decides which one receives the number.
			cursContact.moveToFirst();
		    int NameIndex = cursContact.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);
		    long rawId = cursContact.getLong(NameIndex);

		    // A one-operation batch inserting a Phone-mimetype Data row; both failure types are
		    // only printed, so the caller gets no signal that the insert failed.
		    ArrayList<android.content.ContentProviderOperation> ops = new ArrayList<android.content.ContentProviderOperation>();
		    ops.add(android.content.ContentProviderOperation.
		      newInsert(ContactsContract.Data.CONTENT_URI)
		      .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId)
		      .withValue(ContactsContract.Data.MIMETYPE, 
		                 ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
		      .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
		      .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, 
		                      type)
		      .build());
		    try {
				context.getContentResolver().
				 applyBatch(ContactsContract.AUTHORITY, ops);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
			cursContact.close();
		}
    }

    /**
     * Loader form of getFavoriteContactNumber with the same selection rules, including the -10
     * fallback for an empty list; it returns the alternative name instead of TYPE.
     */
    public CursorLoader getFavoriteContactNumberLoader(List<Long> listPhoneId) {
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String projection[] = {ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
								ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
								ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_ALTERNATIVE, 
								ContactsContract.CommonDataKinds.Phone.NUMBER 
								};
		String selection = "";
		if(listPhoneId.size() == 0) { //criteria for search wrong numbers
			selection = selection + ContactsContract.CommonDataKinds.Phone._ID + " like '"+-10+"'";
		} else {
			for(int i = 0; i < listPhoneId.size(); i++) {
				selection = selection + ContactsContract.CommonDataKinds.Phone._ID + " like '"+String.valueOf(listPhoneId.get(i))+"'"+ " OR ";
			}
			if(selection.length()>0) selection = selection.substring(0, selection.length()-3); 
		}
		String[] selectionArgs = null;
		String sortOrder =  mTypeSortingPhone + " COLLATE LOCALIZED ASC";
		
		CursorLoader cl = new CursorLoader(mCont,  uri, projection, selection, selectionArgs, sortOrder);
		return cl;
    }

    // replaces or removes stored favourite phone ids that no longer exist
    public void resetFavoriteContactsInSP() {
    	// A fresh FavoriteContactNumberClass is built on each call to read the currently stored
    	// favorites from the context.
    	FavoriteContactNumberClass mClassFavoriteContactNumber = new FavoriteContactNumberClass(mCont);

		// Stored positions are 1-based, hence i+1; getCount is read again on each pass, so
		// removals and additions change the loop bound as it runs.
		for(int i = 0; i < mClassFavoriteContactNumber.getCount(); i++) {
			long PhoneId = mClassFavoriteContactNumber.getPhoneId(i+1);
			String number = getNumberFromPhoneId(PhoneId);
			if(number == null) {//Mean that we have problems with this PhoneID
				String lookUpKeyId = mClassFavoriteContactNumber.getLookUpKeyId(i+1);
				long newPhoneId = getUniquePhoneIdFromLookUpKeyId(lookUpKeyId);
				// Only a contact left with exactly one phone row gives an id above 0; -1 for
				// several numbers and 0 for none both drop the entry.
				if(newPhoneId > 0) {
					// Removal goes by the order id looked up from the stale phone id rather than
					// by the loop position.
					mClassFavoriteContactNumber.removeNumber(mClassFavoriteContactNumber.getOrderIdFromPhoneId(PhoneId)); //remove wrong id
					mClassFavoriteContactNumber.addNumber(newPhoneId); //add replacement id
				} else mClassFavoriteContactNumber.removeNumber(mClassFavoriteContactNumber.getOrderIdFromPhoneId(PhoneId)); 
			}
		}
    }
    
    /**
     * Returns the stored favorite phone ids in their stored order, from position 1 to getCount.
     */
    private List<Long> getSPListForFavoriteContacts() {
		List<Long> lookUpKeyList = new ArrayList<Long>();
		FavoriteContactNumberClass mClassFavoriteContactNumber = new FavoriteContactNumberClass(mCont);
		for(int i = 0; i < mClassFavoriteContactNumber.getCount(); i++) {
			long PhoneId = mClassFavoriteContactNumber.getPhoneId(i+1);
			lookUpKeyList.add(PhoneId);
		}
		return lookUpKeyList;
    }
    
    /**
     * Cursor over the stored favorites; an empty store hits the -10 fallback and gives an empty
     * cursor.
     */
    public Cursor getFavoriteContactsFromSP() {
    	Cursor mCursor = getFavoriteContactNumber(getSPListForFavoriteContacts());
    	return mCursor;
    }

    public CursorLoader getFavoriteContactsFromSPLoader() {
    	CursorLoader cl = getFavoriteContactNumberLoader(getSPListForFavoriteContacts());
    	return cl;
    }

    /**
     * Two passes: first a LIKE with % on both sides, so a query of "1234" would match a stored
     * "561234", taking the first row's lookup key; otherwise a full scan of phone rows comparing
     * TelephoneNumber.newUniform of the query and of each stored number. Returns null when neither
     * pass matches.
     */
    public static String getContactLookUpKeyFromNumber(Context ctx, String phoneNumberToLookup)
    {
    	boolean foundPerson = false;
    	String lookUpKey = null;
        ContentResolver contentResolver = ctx.getContentResolver();
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = { ContactsContract.CommonDataKinds.Phone._ID ,ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME 
        		, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY
        		, ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        String strSelection = ContactsContract.CommonDataKinds.Phone.NUMBER+" like ?";
        String strSelectionArgs[] = {"%" + phoneNumberToLookup + "%"};
        Cursor c =contentResolver.query( uri,  projection, strSelection, strSelectionArgs, null);
       
        if(c.moveToFirst()){
        	lookUpKey = c.getString(c.getColumnIndexOrThrow(Phone.LOOKUP_KEY));
        	foundPerson = true; 
        }
        c.close();
 
        if(!foundPerson) { //look in all base
        	String uniformToLookup = TelephoneNumber.newUniform(phoneNumberToLookup);
			String phoneNumber;
			uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    		String projection1[] = {Phone._ID,Phone.NUMBER,  Phone.DISPLAY_NAME, Phone.LOOKUP_KEY};
    		String selection1 = null;
    		String[] selectionArgs1 = null;
    		String sortOrder1 = null;
    		c = contentResolver.query(uri, projection1, selection1, selectionArgs1, sortOrder1);
	        if(c.moveToFirst()) {
	            // Stops at the first normalized match, so when several contacts share the number,
	            // provider order decides the key.
	            while (c.isAfterLast() == false) {
	            	phoneNumber = c.getString(c.getColumnIndex(Phone.NUMBER));
	            	String uniformFromBase = TelephoneNumber.newUniform(phoneNumber);
	            	if(uniformToLookup.equals(uniformFromBase)) {
	            		foundPerson = true;
	            		lookUpKey = c.getString(c.getColumnIndex(Phone.LOOKUP_KEY));
	            		break;
	            	} else c.moveToNext();
	            }
        	}
	        c.close();
	    }
	    // foundPerson is set only alongside lookUpKey, so this keeps the not-found result at null.
	    if(!foundPerson) lookUpKey = null;
    
        return lookUpKey;  
    }
 
    /**
     * PhoneLookup's filter URI lets the provider match the number itself, and _ID in that view is
     * the contact id; returns -1 when no contact matches.
     */
    public long getContactIdFromPhoneNumber(String number) {
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, number);
        String[] projection = {ContactsContract.Data._ID};
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        Cursor cur = mResolver.query(uri, projection, selection, selectionArgs, sortOrder);
        long id = -1;
        if( cur.moveToFirst()) {
        	id = cur.getLong(cur.getColumnIndexOrThrow(ContactsContract.Data._ID));
        }
        cur.close();
        return id;
    }
    
    /**
     * Static form of the method above for callers that have a Context but no instance.
     */
    public static long getContactIdFromPhoneNumber(Context context,String number) {
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, number);
        String[] projection = {ContactsContract.Data._ID};
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        Cursor cur = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        long id = -1;
        if( cur.moveToFirst()) {
        	id = cur.getLong(cur.getColumnIndexOrThrow(ContactsContract.Data._ID));
        }
        cur.close();
        return id;
    }

	/**
	 * Returns the contact name and a type label for a number through PhoneLookup; the row's TYPE
	 * value is used directly as an index into mobile_type_array. With no match the number itself
	 * becomes the name and the label comes from index UNKNOWN_PHONE_TYPE, so an unknown "100"
	 * gives ("100", mPhoneTypesArray[21]).
	 */
	public Tuple<String, String> getNameAndTypeFromPhoneNumber(String number) {
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, number);
        String[] projection = {ContactsContract.Data._ID, PhoneLookup.TYPE, PhoneLookup.DISPLAY_NAME};
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        Cursor cur = mResolver.query(uri, projection, selection, selectionArgs, sortOrder);
        // Holds the phone TYPE of the match, not a row id; -1 marks that no row matched.
        int id = -1;
        String name = null;
        if( cur.moveToFirst()) {
        	id = cur.getInt(cur.getColumnIndexOrThrow(PhoneLookup.TYPE));
        	name = cur.getString(cur.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME));
        }
        cur.close();
        String sType;
       
		if(id == -1) {
			name = number;
			sType = mPhoneTypesArray[UNKNOWN_PHONE_TYPE]; //unknown
		} else sType = mPhoneTypesArray[id];
		
		return new Tuple<String, String>(name, sType);
    }

	/**
	 * Loads mail_type_array on every call and maps an e-mail TYPE to its label; any id outside the
	 * array, negatives included, gives an empty string.
	 */
	public String getMailStringTypeFromIdType(int _id) {
		String type = "";
		String[] mMailTypesArray = mCont.getResources().getStringArray(R.array.mail_type_array);
		if((_id >= 0) && (_id < mMailTypesArray.length))
			type =  mMailTypesArray[_id];
		return type;
	}

	/**
	 * Same bounds rule as the mail version but against the phone labels cached in the constructor.
	 */
	public String getPhoneStringTypeFromIdType(int _id) {
		String type = "";
		if((_id >= 0) && (_id < mPhoneTypesArray.length))
			type =  mPhoneTypesArray[_id];
		return type;
	}

	/**
	 * Deletes the whole aggregate contact addressed by its lookup key and returns the row count
	 * the provider reports as deleted.
	 */
	public static int deleteContact(Context mContext, String contactLookupId) {
		Uri uri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI,
        contactLookupId);
		return mContext.getContentResolver().delete(uri, null, null);
    }

	/**
	 * Call-log rows with number, type, date, duration and the cached name and number type, newest
	 * first under the provider's default order; the caller closes the cursor.
	 */
	public static Cursor getDeviceCallHistory(Context ctx) {
        String[] projection = new String[] {
                CallLog.Calls._ID,
                CallLog.Calls.NUMBER,
                CallLog.Calls.TYPE,
                CallLog.Calls.DATE,
                CallLog.Calls.DURATION,
                CallLog.Calls.CACHED_NAME,
                CallLog.Calls.CACHED_NUMBER_TYPE};
        String selection = null;
        String[] selectionArgs = null;
        String strOrder = CallLog.Calls.DEFAULT_SORT_ORDER;
        ContentResolver contentResolver = ctx.getContentResolver();
        Cursor cursor = contentResolver.query(
        		CallLog.Calls.CONTENT_URI, 
        		projection, 
        		selection, 
        		selectionArgs, 
        		strOrder);
        return cursor;
	}

	/**
	 * Deletes the single call-log row with this _ID; the id is pasted into the selection as a
	 * number.
	 */
	public static void removeDeviceCallHistoryFromId(Context ctx, int id) {//from history - from native call history db
	    String queryString = Calls._ID + "=" + id;
	    ctx.getContentResolver().delete(Calls.CONTENT_URI, queryString , null);  
	}

	/**
	 * A null selection makes the delete apply to every row in the device call log.
	 */
	public static void removeAllDeviceCallHistory(Context ctx) {//from history - from native call history db
	    ctx.getContentResolver().delete(Calls.CONTENT_URI, null , null);  
	}

	/**
	 * Maps each stored NUMBER text to a two-item list of display name and type label. Keys are the
	 * raw stored text, so the same number stored with different formatting gives separate keys,
	 * while identical text seen again replaces the earlier entry.
	 */
	public static Map<String, List<String>> getAllPhoneInfo(Context ctx) {
		Map<String, List<String>> result = new HashMap<String, List<String>>();
		String[] projection = new String[] {
                Phone._ID,
                Phone.NUMBER,
                Phone.TYPE,
                Phone.DISPLAY_NAME,
               };
        String selection = null;
        String[] selectionArgs = null;
        String strOrder = null;
        ContentResolver contentResolver = ctx.getContentResolver();
        Cursor cursor = contentResolver.query(
        		Phone.CONTENT_URI, 
        		projection, 
        		selection, 
        		selectionArgs, 
        		strOrder);
        String[] mPhoneTypesArray = ctx.getResources().getStringArray(R.array.mobile_type_array);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				String number = cursor.getString(cursor.getColumnIndexOrThrow(Phone.NUMBER));
				int type = cursor.getInt(cursor.getColumnIndexOrThrow(Phone.TYPE));
				String name = cursor.getString(cursor.getColumnIndexOrThrow(Phone.DISPLAY_NAME));
				// The provider's TYPE value indexes the label array directly, as in
				// getNameAndTypeFromPhoneNumber.
				String sType = mPhoneTypesArray[type];
				List<String> list = new ArrayList<String>();
				list.add(name);
				list.add(sType);
				result.put(number, list);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Returns a new bitmap the size of the source with its corners cut round, using searchBarAlpha
	 * as both the x and y corner radius; the source is only read, and a null source gives null.
	 */
	public static Bitmap createRoundedBitmap(Bitmap srcBitmap, int searchBarAlpha) {
	    if (srcBitmap == null) return null;
	    Bitmap roundedBitmap;
	    final int color = 0xffffffff;
	    final Paint paint = new Paint();
	    final Rect rect = new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
	    final RectF rectF = new RectF(rect);
	    roundedBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Config.ARGB_8888);
	    Canvas canvas = new Canvas(roundedBitmap);
	    // Starting fully transparent leaves the corners empty, because SRC_IN draws source pixels
	    // only where the white rounded shape was painted.
	    canvas.drawARGB(0, 0, 0, 0);
	    paint.setAntiAlias(true);
	    paint.setColor(color);
	    canvas.drawRoundRect(rectF, searchBarAlpha, searchBarAlpha, paint);
	    // SRC_IN keeps the source only inside existing destination pixels, so the second draw is
	    // clipped to the rounded rectangle.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(srcBitmap, rect, rect, paint);
	    return roundedBitmap;
	}

	//Check magic number 
	public static boolean isYouMagicNumber(String number) {
		// The number is passed through TelephoneNumber.uniform and stripped of one leading +
		// before the core check; when MTTPhoneManager.getLc() holds no core the answer is false.
		String unum = TelephoneNumber.uniform(number);
		if(unum.startsWith("+")) unum = unum.substring(1);
		Maybe<MTTPhoneCore> mcMaybe = MTTPhoneManager.getLc();
		boolean result = false;
		if(mcMaybe.hasValue()) {
			MTTPhoneCore lc = mcMaybe.getValue();
			result = lc.isYouMagic(unum);
		}
		return result;
	}

	/**
	 * Colors every occurrence of s inside inputValue with a ForegroundColorSpan of mSBFAColor;
	 * both strings are lowercased for matching while spans go on the original text, so matching is
	 * case-insensitive. An empty s returns the text with no spans.
	 */
	static public Spannable changeBackgroungFiltText(CharSequence inputValue, String s, int mSBFAColor)  {
		String inputValueStr = inputValue.toString();
		String strWork = inputValueStr.toLowerCase();
		String strFilt = s.toLowerCase();

		// define Spannable String
		     Spannable str = new SpannableStringBuilder(inputValueStr);
	
			String tStr =  strWork; 
	    
		    // check filtering value and set span to hilight color
		    if (s.length() != 0) {
		        int st = 0;
		        int ed = 0;
		        while ((st = tStr.indexOf(strFilt, st)) != -1) {
		            ed = st + s.length();
		            str.setSpan(new ForegroundColorSpan(mSBFAColor), st, ed,
		                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		            // Moving on by one rather than by the match length also marks overlapping
		            // matches: in "aaa" with filter "aa" the spans cover 0 to 2 and 1 to 3.
		            st = st + 1;
		        }
		    }
		    return str;
	}

	/**
	 * Copies the whole stream in 1024-byte chunks and closes it on success; any IOException is
	 * printed and the method returns null.
	 */
	public static byte[] toByteArray(InputStream is) {
        byte[] bytes = null;
        try {
	        ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        byte[] data = new byte[1024];
	        for (int count = -1; (count = is.read(data)) != -1;) {
	            bos.write(data, 0, count);
	        }
			bos.flush();
		    bos.close();
		    is.close();
		    
		    bytes = bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return bytes;
    }
	
	/**
	 * Collects the CONTACT_ID of every Data row whose PHOTO_ID is above 0; many rows of one
	 * contact collapse into a single key, and every value in the map is null.
	 */
	public static HashMap<Long, byte[]> getContactIdsWithPhoto(Context context) {
	    HashMap<Long, byte[]> avatarSources = new HashMap<Long, byte[]>();
	    ContentResolver cr = context.getContentResolver();
		Uri uri = ContactsContract.Data.CONTENT_URI;
		String projection[] = {ContactsContract.Data.PHOTO_ID,ContactsContract.Data.CONTACT_ID};
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;
		Cursor phoneCursor = cr.query(uri, projection, selection, selectionArgs, sortOrder);
  
		if (phoneCursor.moveToFirst()) {
		    while (!phoneCursor.isAfterLast()) {
		        int contactPhotoIdIndex = phoneCursor.getColumnIndex(ContactsContract.Data.PHOTO_ID);
		        int contactIdIndex = phoneCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
		         
		        long id = phoneCursor.getLong(contactIdIndex);
		        long photoId = phoneCursor.getLong(contactPhotoIdIndex);
		         
		        if (photoId > 0) {
		            // TODO: get photo id and add to sources
		        	avatarSources.put(id, null);
		        }
		        phoneCursor.moveToNext();
		    }
		}
		phoneCursor.close();
		return avatarSources;
	}

}
