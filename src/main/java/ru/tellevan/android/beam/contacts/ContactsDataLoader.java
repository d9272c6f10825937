/*
 * Static lookups against the Android contacts provider. getDisplayName and getId both query the
 * PhoneLookup filter URI for a number and keep a column from the last matching row. getPicture
 * chains getId into getPhoto, and getUserpic and getUserpicMasked wrap that bitmap in a Drawable.
 * The masked variant clips the photo to the shape of a mask resource. getOwnNumber reads the line
 * number from TelephonyManager.
 */
package ru.tellevan.android.beam.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStream;

public class ContactsDataLoader {
	/**
	 * Returns "" for null, for "#" or when nothing matches; with several matches the last row wins
	 * because the loop overwrites result.
	 */
	public static String getDisplayName(String number, Context context) {
		String result = "";
		if (number != null && !number.equals("#")) {
			ContentResolver localContentResolver = context.getContentResolver();
			Cursor contactLookupCursor = localContentResolver.query(Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), new String[] {
					ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID }, null, null, null);
			try {
				while (contactLookupCursor.moveToNext()) {
					result = contactLookupCursor.getString(contactLookupCursor
							.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
				}
			} finally {
				// Closed in finally, so the cursor is released even when getColumnIndexOrThrow
				// throws.
				contactLookupCursor.close();
			}
		}
		
		return result;
	}
	
	/**
	 * The output always has the mask's size; the contact photo is scaled to fit it.
	 */
	public static Drawable getUserpicMasked(Context cx, String phone, int resId) {
    	Bitmap mask = BitmapFactory.decodeResource(cx.getResources(), resId);
    	
    	int w = mask.getWidth();
    	int h = mask.getHeight();

    	Bitmap avatar = getPicture(cx, phone);
    	Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    	Canvas c = new Canvas(result);

    	if (avatar != null) {
    		Rect avatarRect = new Rect(0, 0, avatar.getWidth(), avatar.getHeight());
    		Rect bounds = new Rect(0, 0, w, h);
    		c.drawBitmap(avatar, avatarRect, bounds, null);
        	Paint maskPaint = new Paint();
        	// DST_IN keeps the avatar pixels only where the mask is opaque, scaling them by the
        	// mask's alpha, so the photo takes the mask's shape.
        	maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        	c.drawBitmap(mask, 0, 0, maskPaint); 
    	} else {
    		// With no contact photo, the mask bitmap itself is returned as the picture.
    		result = mask;
    	}

    	Drawable userpic = new BitmapDrawable(cx.getResources(), result);
    	return userpic;
	}

	public static Drawable getUserpic(Context cx, String log) {
		Bitmap avatar = getPicture(cx, log);
    	Drawable userpic = new BitmapDrawable(cx.getResources(), avatar);
    	return userpic;
	}
	
	/**
	 * Returns null when no contact matches or the contact has no photo; the contact _ID comes back
	 * as a string and is parsed to a long.
	 */
	public static Bitmap getPicture(Context cx, String log) {
		Bitmap result = null;
	    String sid = getId(cx, log);
	    if (sid != null) {
	    	long lid = Long.parseLong(sid);
	        result = getPhoto(cx, lid);
	    }
		return result;
	}
	
	/**
	 * Unlike getDisplayName, this skips "" instead of "#"; it returns null when no row matches.
	 */
	public static String getId(Context context, String number) {
		String result = null;
		if (number != null && !number.equals("")) {
			ContentResolver localContentResolver = context.getContentResolver();
			Cursor contactLookupCursor = localContentResolver.query(Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), new String[] {
					ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID }, null, null, null);
			try {
				while (contactLookupCursor.moveToNext()) {
					result = contactLookupCursor.getString(contactLookupCursor
							.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
				}
			} finally {
				contactLookupCursor.close();
			}
		}
		
		return result;
	}
	
	/**
	 * openContactPhotoInputStream gives null for a contact without a photo, and decodeStream can
	 * return null for data it cannot decode.
	 */
	public static Bitmap getPhoto(Context context, Long contactId) {
	    Uri contactPhotoUri = ContentUris.withAppendedId(
	    		ContactsContract.Contacts.CONTENT_URI, contactId);
	    InputStream photoDataStream = ContactsContract.Contacts
	        .openContactPhotoInputStream(context.getContentResolver(), contactPhotoUri);
	    
	    if (photoDataStream == null) {
	    	return null;
	    }
	    try {
	    	return BitmapFactory.decodeStream(photoDataStream);
	    } finally {
	    	try {
	    		// The stream is closed whether or not decoding succeeded; a failure to close is
	    		// ignored because the result is already decoded.
	    		photoDataStream.close();
	    	} catch (IOException e) {
	    		// ignore close failure
	    	}
	    }
	}
	
	/**
	 * getLine1Number can be null or empty depending on the SIM and carrier.
	 */
	public static String getOwnNumber(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.
				getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getLine1Number();
	}
}
