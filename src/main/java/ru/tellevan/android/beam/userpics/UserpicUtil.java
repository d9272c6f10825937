/*
 * Static helpers that read contact photos through the Contacts provider and decode them into
 * bitmaps. loadAllUserpics reads the photo bytes of every contact with a phone number. getUserpic
 * and getUserpicBytes fetch one contact's photo as a bitmap or as raw bytes. The decode helpers
 * turn bytes into a bitmap, optionally scaled to a square.
 */
package ru.tellevan.android.beam.userpics;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import ru.tellevan.android.beam.SupportForContactAPIClass;

public class UserpicUtil {
    public static Map<Long, byte[]> loadAllUserpics(Context context) {
        Map<Long, byte[]> userpics = new HashMap<>();

        Uri uri = Contacts.CONTENT_URI;
        String[] projection = {Contacts._ID};
        // Restricts the query to contacts that have at least one phone number; only the _ID column
        // is fetched.
        String selection = Contacts.HAS_PHONE_NUMBER + " = '1'";
        String[] selectionArgs = null;
        String sortOrder = null;
        Cursor contactsCursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);

        // moveToFirst returns false for an empty result, leaving the map empty; the cursor is
        // closed afterwards either way.
        if (contactsCursor.moveToFirst()) {
            while (!contactsCursor.isAfterLast()) {
                int contactIdIndex = contactsCursor.getColumnIndex(Contacts._ID);
                long id = contactsCursor.getLong(contactIdIndex);
                // Each contact's photo stream is opened separately. Contacts without a photo yield
                // a null stream and are left out of the map, so an absent key means no photo.
                if (id > -1) {
                    Uri uri2 = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
                    InputStream input = Contacts.openContactPhotoInputStream(context.getContentResolver(), uri2);
                    if (input != null) {
                        byte[] array = SupportForContactAPIClass.toByteArray(input);
                        userpics.put(id, array);
                        try {
                            input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                contactsCursor.moveToNext();
            }
        }

        contactsCursor.close();

        return userpics;
    }

    public static Bitmap getUserpic(Context context, long id) {
        Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
        InputStream input = Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);

        Bitmap photo = BitmapFactory.decodeStream(input);
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return photo;
    }

    public static byte[] getUserpicBytes(Context context, long id) {
        Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
        InputStream input = Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);

        // Stays null when the contact has no photo stream.
        byte[] array = null;
        if (input != null) {
            array = SupportForContactAPIClass.toByteArray(input);
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    public static Bitmap bitmapFromBytes(byte[] bytes) {
        InputStream is = new ByteArrayInputStream(bytes);
        return BitmapFactory.decodeStream(is);
    }

    public static Bitmap scaledBitmapFromBytes(byte[] bytes, int side) {
        // Both sides become side pixels, so a 200x100 photo with side 96 is stretched to 96x96;
        // filter false turns off bilinear filtering.
        return Bitmap.createScaledBitmap(bitmapFromBytes(bytes), side, side, false);
    }
}
