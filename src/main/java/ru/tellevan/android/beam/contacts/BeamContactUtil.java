package ru.tellevan.android.beam.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.HashMap;
import java.util.Map;

import ru.tellevan.android.beam.PhonePreferenceManager;
import ru.tellevan.android.beam.TelephoneNumber;
import ru.tellevan.android.beam.Tuple;

/**
 * Класс утилит для работы с контактами Android, оперирует результатами
 * запросов.
 */

public class BeamContactUtil {
    /**
     * Формирование карты соответствий между нормализованными телефонами и
     * отображаемыми именами абонентов в выбранной подсистеме отображаемых имен.
     * Для повторяющегося телефона сохраняется первое по списку имя.
     * 
     * @param context контекст приложения.
     * @return Map телефон и отображаемое имя абонента.
     */
    public static Map<String, String> getPhoneDisplayNameMap(Context context) {
        Map<String, String> result = new HashMap<String, String>();
        ContentResolver mResolver = context.getContentResolver();
        // The display name column comes from the user's preference, so the names follow the chosen
        // naming scheme.
        String dNameProjection = PhonePreferenceManager.getDisplayNameProjection(context);
        Uri contentUri = Phone.CONTENT_URI;
        String[] projection = new String[] { Phone.NUMBER, dNameProjection };
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        Cursor cursor = mResolver.query(contentUri, projection, selection, selectionArgs, sortOrder);
        int dnColumn = cursor.getColumnIndex(dNameProjection);
        int nColumn = cursor.getColumnIndex(Phone.NUMBER);
        // If either column is absent, an empty map is returned, and the cursor is still closed.
        if (dnColumn != -1 && nColumn != -1) {
            // moveResult stays false once a move fails, so the loop ends after the last row. An
            // empty cursor runs no iterations.
            for (Boolean moveResult = cursor.moveToFirst(); moveResult; moveResult = !moveResult
                    ? moveResult
                    : cursor.moveToNext()) {
                String number = TelephoneNumber.newUniform(cursor.getString(nColumn));
                if (!result.containsKey(number)) {
                    result.put(number, cursor.getString(dnColumn));
                }
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Карта соответствий нормализованного телефона идентификатору контакта
     * абонента, владеющего этим телефоном (-1, если контакт не найден).
     * 
     * @param context контекст приложения.
     * @return Map.String телефон и Id контакта.
     */
    public static Map<String, Long> getPhoneNumberContactIdMap(Context context) {
        Map<String, Long> result = new HashMap<String, Long>();
        // Only the first map of the tuple, uniform phone to lookup key, is needed here.
        Map<String, String> lookUpsForPhones = getLookUpsForPhonesAndUniformsForPhones(context).getA();
        Map<String, Long> idMapForLookUps = getLookupContactIdMap(context);
        for (String phone : lookUpsForPhones.keySet()) {
            String lookUp = lookUpsForPhones.get(phone);
            result.put(phone, idMapForLookUps.containsKey(lookUp) ? idMapForLookUps.get(lookUp) : -1);
        }
        return result;
    }

    /**
     * Карты соответствия транзитного ключа базы данных для текущего контакта
     * телефону, а также нормализованного телефона изначальному.
     * 
     * @param context контекст приложения.
     * @return кортеж Tuple: нормализованный телефон и транзитный ключ;
     *         исходный телефон и нормализованный телефон.
     */
    public static Tuple<Map<String, String>, Map<String, String>> getLookUpsForPhonesAndUniformsForPhones(
            Context context) {
        Map<String, String> lookUps = new HashMap<String, String>();
        Map<String, String> uniforms = new HashMap<String, String>();
        ContentResolver mResolver = context.getContentResolver();
        Uri contentUri = Phone.CONTENT_URI;
        String[] projection = new String[] { Phone._ID, Phone.NUMBER, Phone.TYPE, Phone.LOOKUP_KEY };
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        Cursor cursorPhones = mResolver.query(contentUri, projection, selection,
                selectionArgs, sortOrder);
        // getColumnIndexOrThrow throws when a column is absent, unlike getColumnIndex in the other
        // methods.
        int luIndex = cursorPhones.getColumnIndexOrThrow(Phone.LOOKUP_KEY);
        int nIndex = cursorPhones.getColumnIndexOrThrow(Phone.NUMBER);
        if (luIndex != -1 && nIndex != -1) {
            for (Boolean moveResult = cursorPhones.moveToFirst(); moveResult; moveResult = !moveResult
                    ? moveResult
                    : cursorPhones.moveToNext()) {
                String lookUpKey = cursorPhones.getString(luIndex);
                String phone = cursorPhones.getString(nIndex);
                String uniform = TelephoneNumber.newUniform(phone);
                // When two rows normalize to the same number, the later row's lookup key wins.
                // getPhoneDisplayNameMap keeps the first one instead.
                lookUps.put(uniform, lookUpKey);
                // Keyed by the raw string, so each distinct raw spelling maps to its uniform form.
                uniforms.put(phone, uniform);
            }
        }
        cursorPhones.close();
        return new Tuple<Map<String, String>, Map<String, String>>(lookUps, uniforms);

    }

    /**
     * Создание карты корреляции транзитного ключа базы данных для текущего
     * контакта и Id контакта.
     * 
     * @param context контекст приложения.
     * @return Map.String транзитный ключ контакта и Id контакта.
     */
    public static Map<String, Long> getLookupContactIdMap(Context context) {
        Map<String, Long> result = new HashMap<String, Long>();
        ContentResolver mResolver = context.getContentResolver();
        Uri contentUri = ContactsContract.Contacts.CONTENT_URI;
        String lookUpKey = ContactsContract.Contacts.LOOKUP_KEY;
        String contactId = ContactsContract.Contacts._ID;
        String[] projection = { lookUpKey, contactId };
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        Cursor cur = mResolver.query(contentUri, projection, selection, selectionArgs, sortOrder);
        int luIndex = cur.getColumnIndex(lookUpKey);
        int cIndex = cur.getColumnIndex(contactId);
        if (luIndex != -1 && cIndex != -1) {
            for (Boolean moveResult = cur.moveToFirst(); moveResult; moveResult = !moveResult
                    ? moveResult
                    : cur.moveToNext()) {
                String lookupKey = cur.getString(luIndex);
                // A repeated lookup key keeps the id of the last row read.
                result.put(lookupKey, cur.getLong(cIndex));
            }
        }
        cur.close();
        return result;
    }

}
