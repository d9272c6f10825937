/*
 * Looks up Android contacts by phone number through the PhoneLookup filter URI and returns their
 * id, display name, lookup key or photo. It also pulls the login out of a URI string. Instance
 * methods use the context stored by the constructor, and static variants take the context as an
 * argument. Each lookup closes its cursor in a finally block and keeps the value from the last
 * matching row. Empty numbers are handled differently by each method: they may return the
 * anonymous-call label, a caller-supplied fallback, or null.
 */
package ru.tellevan.android.beam;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;

public class MTTContact {
    private Context mContext;
    List<String> idList;
    Hashtable<String, String> nameList;
    Hashtable<String, String> phoneNumbers;

    /**
     * The anonymous-call label is loaded once in the constructor and returned by the instance
     * lookups when the number is null or empty.
     */
    String anonymousCall;

    public MTTContact( Context context ) {
        mContext = context;
        anonymousCall = context.getString(ru.tellevan.android.beam.library.R.string.anonymous_call);
    }

    public String getId( String phoneNumber ) {
        return getId( mContext, phoneNumber );
    }

    /**
     * Returns the contact _ID as a string, or null when the number is null or empty or when no
     * contact matches.
     */
    public static String getId( Context context, String phoneNumber ) {
        String id_found = null;

        if (phoneNumber == null) return null;
        if (phoneNumber.equals("")) return null;

        ContentResolver localContentResolver = context.getContentResolver();
        Cursor contactLookupCursor = localContentResolver.query(
                Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(phoneNumber)), new String[] {
                        PhoneLookup.DISPLAY_NAME, PhoneLookup._ID },
                null, null, null);
        try {
            // Each row overwrites the previous one, so when several contacts share a number, the
            // last row returned wins.
            while(contactLookupCursor.moveToNext()) {
                id_found = contactLookupCursor.getString(contactLookupCursor
                        .getColumnIndexOrThrow(PhoneLookup._ID));
            }
        } finally {
            contactLookupCursor.close();
        }
        return id_found;
    }

    /**
     * Returns the anonymous-call label for an empty number and null when no contact matches.
     */
    public String getDisplayName(String phoneNumber) {
        String displayName = null;

        if (phoneNumber == null || phoneNumber.length() == 0) {
            displayName = anonymousCall;
            return displayName;
        }

        ContentResolver localContentResolver = mContext.getContentResolver();

        Cursor contactLookupCursor = localContentResolver.query(
                Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                                                Uri.encode(phoneNumber)), new String[] {
                       PhoneLookup.DISPLAY_NAME, PhoneLookup._ID },
                null, null, null);

        try {
            while(contactLookupCursor.moveToNext()) {
                displayName = contactLookupCursor.getString(contactLookupCursor
                        .getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME));
            }
        } finally {
            contactLookupCursor.close();
        }

        return displayName;
    }

    public static String getDisplayName(String phoneNumber,Context context) {
        String displayName = null;

        Log.d("CRI","getting display name for:"+phoneNumber);

        // Unlike the instance version, an empty number gives null here, not the anonymous-call
        // label.
        if (phoneNumber == null || phoneNumber.length() == 0 )  return null;

        ContentResolver localContentResolver = context.getContentResolver();

        Cursor contactLookupCursor = localContentResolver.query(
                Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber)), new String[] {
                PhoneLookup.DISPLAY_NAME, PhoneLookup._ID },
                null, null, null);

        try {
            while(contactLookupCursor.moveToNext()) {
                displayName = contactLookupCursor.getString(contactLookupCursor
                        .getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME));
            }
        } finally {
            contactLookupCursor.close();
        }

        return displayName;
    }

    public String getLookupKey(String phoneNumber) {
        String lookupKey = null;

        // The fallback here is the display label, not a real lookup key, so callers cannot tell it
        // from a key by its type.
        if (phoneNumber == null || phoneNumber.length() == 0) {
            lookupKey = anonymousCall;
            return lookupKey;
        }

        ContentResolver localContentResolver = mContext.getContentResolver();

        Cursor contactLookupCursor = localContentResolver.query(
                Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(phoneNumber)), new String[] {
                        PhoneLookup.LOOKUP_KEY, PhoneLookup._ID },
                null, null, null);

        try {
            while(contactLookupCursor.moveToNext()) {

                lookupKey = contactLookupCursor.getString(contactLookupCursor
                        .getColumnIndexOrThrow(PhoneLookup.LOOKUP_KEY));
            }
        } finally {
            contactLookupCursor.close();
        }

        return lookupKey;
    }

    /**
     * Same as the instance version, but the caller supplies the value returned for an empty
     * number.
     */
    public static String getLookupKey(Context context, String phoneNumber, String anonymousCall) {
        String lookupKey = null;

        if (phoneNumber == null || phoneNumber.length() == 0) {
            lookupKey = anonymousCall;
            return lookupKey;
        }

        ContentResolver localContentResolver = context.getContentResolver();

        Cursor contactLookupCursor = localContentResolver.query(
                Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(phoneNumber)), new String[] {
                        PhoneLookup.LOOKUP_KEY, PhoneLookup._ID },
                null, null, null);

        try {
            while(contactLookupCursor.moveToNext()) {

                lookupKey = contactLookupCursor.getString(contactLookupCursor
                        .getColumnIndexOrThrow(PhoneLookup.LOOKUP_KEY));
            }
        } finally {
            contactLookupCursor.close();
        }

        return lookupKey;
    }




    public Bitmap getPicture( String number ) {
        return getPicture( mContext, number );
    }

    /**
     * If the picture did not exist, the method returns NULL.
     */
    public static Drawable getDrawable( String number, Context context ) {
        Bitmap userpic = getPicture(context, number);
        return userpic == null? null : new BitmapDrawable( userpic );
    }

    public Drawable getDrawable( String number ) {
        Bitmap userpic = getPicture(number);
        return userpic == null? null : new BitmapDrawable( userpic );
    }

    /**
     * If the picture did not exist, the method returns NULL.
     */
    public static Bitmap getPicture( Context context, String number ) {
        Bitmap bm=null;
        String sid = getId(context,number);

        if ( sid != null )
        {
            // The id is parsed as an int and then widened, so an id outside int range throws
            // NumberFormatException. The long is boxed into getPhoto's Long parameter.
            long lid = (new Integer(sid)).intValue();
            bm = getPhoto(context, lid);
        }
        return bm;
    }

    /**
     * Returns null when the contact has no photo stream; BitmapFactory also returns null when the
     * data cannot be decoded.
     */
    public static Bitmap getPhoto(Context context, Long contactId) {

        Uri contactPhotoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactPhotoUri);

        if (photoDataStream == null)
        {
            return null;
        }

        Bitmap photo;
        try {
            photo = BitmapFactory.decodeStream(photoDataStream);
        } finally {
            try {
                // The stream is closed in the finally block even if decoding throws.
                photoDataStream.close();
            } catch (IOException e) {
                // Closing failed; the decoded bitmap is still usable.
            }
        }

        return photo;
    }


    /**
     * Takes the text between the first colon and the first '@'. For example, "sip:alice@host" has
     * a colon at 3 and '@' at 9, so substring(4, 9) gives "alice". "sip:alice" gives "alice".
     * "alice@host" has no colon, so the whole string is returned. A null or empty input gives "".
     */
    public static String getLogin(String uri) {
        if ( uri == null ) return "";
        if ( uri.length() == 0 ) return "";
        int doubleDotLetter = uri.indexOf(":");
        int atLetter = uri.indexOf("@");

        String login;

        // A colon at index 0 fails the > 0 test, so the input is returned unchanged.
        if (doubleDotLetter > 0 && atLetter<0) {
            login = uri.substring(doubleDotLetter+1);
        } else if (doubleDotLetter > 0 && atLetter>0) {
            login = uri.substring(doubleDotLetter+1, atLetter);
        } else {
            login = uri;
        }
        return login;
    }
}
