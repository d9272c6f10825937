package ru.tellevan.android.beam.call;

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
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStream;

public class ContactsDataLoader {

	/**
	 * Получение имени по телефонному номеру
	 * 
	 * @param context
	 * @return имя контакта
	 */
	public static String getDisplayName(String number, Context context) {
		String name = null;

		ContentResolver localContentResolver = context.getContentResolver();
		Cursor contactLookupCursor = localContentResolver.query(
				Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), new String[] {
						PhoneLookup.DISPLAY_NAME, PhoneLookup._ID }, null, null, null);
		try {
			// If several contacts match the number, the last row wins.
			while (contactLookupCursor.moveToNext()) {
				name = contactLookupCursor.getString(contactLookupCursor
						.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME));
			}
		} finally {
			contactLookupCursor.close();
		}
		return name;
	}

	/**
	 * Returns masked user photo by specified from resource
	 * 
	 * @param context
	 * @param phone
	 * @param maskResId
	 * @return
	 */
	public static Drawable getUserpicMasked(Context context, String phone, int maskResId) {

		// Decode mask as base mask
		Bitmap maskBitmap = BitmapFactory.decodeResource(context.getResources(), maskResId);

		// The result always has the mask's size, whatever the photo's size.
		int width = maskBitmap.getWidth();
		int height = maskBitmap.getHeight();

		// Get image for contact
		Bitmap pictureBitmap = getPicture(context, phone);

		// Mask builder
		Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(resultBitmap);

		Drawable res;
		if (pictureBitmap != null) {
			Rect srcRect = new Rect(0, 0, pictureBitmap.getWidth(), pictureBitmap.getHeight());
			Rect dstRect = new Rect(0, 0, width, height);
			// The photo is stretched to the full mask bounds, and its aspect ratio is not kept.
			mCanvas.drawBitmap(pictureBitmap, srcRect, dstRect, null);

			// Mask
			Paint porterDuffPaint = new Paint();
			// DST_IN keeps the drawn photo only where the mask is opaque, scaling photo alpha by
			// mask alpha.
			porterDuffPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			mCanvas.drawBitmap(maskBitmap, 0, 0, porterDuffPaint);
		} else {
			// With no photo, the mask itself is returned and the bitmap created above is dropped.
			resultBitmap = maskBitmap;
		}

		res = new BitmapDrawable(context.getResources(), resultBitmap);
		return res;
	}

	/**
	 * Получение фото контатка по номеру
	 * 
	 * @param context
	 * @return фото контакта
	 */
	public static Drawable getUserpic(Context context, String number) {

		// Null when the number has no contact or the contact has no photo.
		Bitmap bitmap = getPicture(context, number);

		Drawable userpic = new BitmapDrawable(context.getResources(), bitmap);

		return userpic;
	}

	/**
	 * Получение битмапа из получаемого ID записи в телефонной книге
	 * 
	 * @param context
	 * @param number
	 * @return
	 */
	public static Bitmap getPicture(Context context, String number) {
		Bitmap bitmap = null;

		String strContactId = getId(context, number);
		if (strContactId != null) {
			// getId returns the PhoneLookup _ID as a string; it is parsed back to a long for the
			// contact URI.
			Long contactId = Long.parseLong(strContactId);
			bitmap = ContactsDataLoader.getPhoto(context, contactId);
		}

		return bitmap;
	}

	/**
	 * Находит id контакта по номеру в телефонной книге
	 * 
	 * @param context
	 * @param number
	 * @return
	 */
	public static String getId(Context context, String number) {
		String id = null;
		// A null or empty number returns null without querying.
		if (number != null && !number.equals("")) {
			ContentResolver localContentResolver = context.getContentResolver();
			Cursor contactLookupCursor = localContentResolver.query(
					Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), new String[] {
							PhoneLookup.DISPLAY_NAME, PhoneLookup._ID }, null, null, null);
			try {
				while (contactLookupCursor.moveToNext()) {
					id = contactLookupCursor.getString(contactLookupCursor
							.getColumnIndexOrThrow(PhoneLookup._ID));
				}
			} finally {
				contactLookupCursor.close();
			}
		}
		return id;
	}

	/** Получение фото контакта по id в телефонной книге **/
	public static Bitmap getPhoto(Context context, Long number) {
		Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, number);
		InputStream photoDataStream = Contacts.openContactPhotoInputStream(context.getContentResolver(),
				contactUri);

		// Null when the contact has no photo.
		if (photoDataStream == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(photoDataStream);
		} finally {
			try {
				photoDataStream.close();
			} catch (IOException e) {
				// Nothing to do if the stream cannot be closed.
			}
		}
	}

	/**
	 * Получение номера телефона владельца
	 * 
	 * @param context
	 * @return номер телефона с сим карты
	 */
	public static String getOwnNumber(Context context) {
		TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Needs READ_PHONE_STATE, and may return null or empty when the SIM does not store the
		// number.
		return tMgr.getLine1Number();
	}

}
