/*
 * Local SQLite store with three tables: favorite phones (contact phone id, uniform number, contact
 * lookup key, beam type), beam numbers (phone, login, lookup key, date) and beam tariffs (phone,
 * price, currency, date). open() must run before any other method, because every query goes
 * through the db field it sets; close() releases that handle. Favorites and beam rows are tied to
 * device contacts through SupportForContactAPIClass, which turns a number into a phone id or
 * lookup key. The single-row getters return the first matching row or null. The list getters
 * return empty lists when nothing matches.
 */
package ru.tellevan.android.beam.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.tellevan.android.beam.SupportForContactAPIClass;
import ru.tellevan.android.beam.TelephoneNumber;
import ru.tellevan.android.beam.contacts.BeamNumber;
import ru.tellevan.android.beam.json.getRateTariff.BeamTariff;

public class DBAdapterForFavoritesAndBeams {
    private static final String DATABASE_NAME = "beamFavoritesAndBeams.db";
    private static final String DATABASE_TABLE_FAVORITE = "beamFavoritesTable";
    private static final String DATABASE_TABLE_BEAM = "beamBeamNumberTable";
    private static final String DATABASE_TABLE_TARIFF = "beamTariffTable";
    /**
     * When an existing database has a lower version than this, onUpgrade adds the beam type column
     * to the favorites table.
     */
    private static final int DATABASE_VERSION = 2;

    public static final String KEY_PHONE_ID = "phoneId";
    public static final String KEY_FAVORITE_NUMBER = "favoriteNumber";
    public static final String KEY_LOOKUP_KEY = "lookUpKey";
    public static final String KEY_FAVORITE_NUMBER_TYPE_BEAM = "favoriteNumberTypeBeam";

    public static final String KEY_BEAM_PHONE = "beamPhone";
    public static final String KEY_LOGIN = "login";
    public static final String KEY_DATE = "date";
    public static final String KEY_BEAM_LOOKUP_KEY = "beamLookUpKey";

    public static final String KEY_TARIFF_PHONE = "tariffPhone";
    public static final String KEY_TARIFF_PRICE = "tariffPrice";
    public static final String KEY_TARIFF_DATE = "tariffDate";
    public static final String KEY_TARIFF_CURRENCY = "tariffCurrency";

    /**
     * Written in place of a null contact lookup key, because the beam table declares that column
     * not null.
     */
    public static final String EMPTY_LOOK_UP_KEY = "";

    /**
     * Null until open() runs, so calling any query, insert, delete or close before open() throws a
     * NullPointerException.
     */
    private SQLiteDatabase db;
    private final Context context;

    private DBOpenHelper dbHelper;

    private SupportForContactAPIClass mContact;

    public DBAdapterForFavoritesAndBeams(Context _context) {
        this.context = _context;
        mContact = new SupportForContactAPIClass(_context);
        // Building the helper does not touch the database file. Creating or upgrading the schema
        // waits until open() asks for a database.
        dbHelper = new DBOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void close() {
        db.close();
    }

    public void open() throws SQLiteException {
        try {
            // If a writable database cannot be obtained, the readable one is used instead, so the
            // write methods may then act on a handle that cannot be written.
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            db = dbHelper.getReadableDatabase();
        }
    }

    // Insert a new favorite phone
    public boolean addPhone(String number, int beamType) {
        boolean resultAdding = false;
        // The number is normalized first, so the stored favorite number and the contact lookup
        // both use the uniform form.
        number = TelephoneNumber.newUniform(number);
        // An id below zero is treated as no matching contact. The row is then stored with that id
        // and an empty lookup key.
        long id = mContact.getPhoneIdFromNumber(number);
        String lookUpKey = "";
        if (id > -1) {
            lookUpKey = mContact.getLookUpKeyIdFromPhoneId(id);
        }
        // The row is skipped and false returned only when the contact lookup yields a null key,
        // because the lookup key column is declared not null.
        if (lookUpKey != null) {
            ContentValues new_val = new ContentValues();
            new_val.put(KEY_PHONE_ID, id);
            new_val.put(KEY_LOOKUP_KEY, lookUpKey);
            new_val.put(KEY_FAVORITE_NUMBER, number);
            new_val.put(KEY_FAVORITE_NUMBER_TYPE_BEAM, beamType);
            // SQLiteDatabase.insert returns -1 on failure, so any row id of zero or more counts as
            // success.
            if (db.insert(DATABASE_TABLE_FAVORITE, null, new_val) > -1) {
                resultAdding = true;
            }
        }
        return resultAdding;
    }

    // Insert a new beam phone
    public boolean addBeamPhone(BeamNumber number) {
        String phone = number.getPhone();
        String login = number.getLogin();
        long date = number.getDate();
        String lookUpKey = number.getLookUpKey();

        ContentValues new_val = new ContentValues();
        new_val.put(KEY_BEAM_PHONE, phone);
        new_val.put(KEY_LOGIN, login);
        new_val.put(KEY_DATE, date);
        new_val.put(KEY_BEAM_LOOKUP_KEY, lookUpKey);

        return (db.insert(DATABASE_TABLE_BEAM, null, new_val) > -1);
    }

    // Insert a new beam tariff
    public boolean addBeamTariff(BeamTariff tariff) {
        String phone = tariff.getPhone();
        float price = tariff.getPrice();
        long date = tariff.getDate();
        String currency = tariff.getCurrency();

        ContentValues new_val = new ContentValues();
        new_val.put(KEY_TARIFF_PHONE, phone);
        new_val.put(KEY_TARIFF_PRICE, price);
        new_val.put(KEY_TARIFF_DATE, date);
        new_val.put(KEY_TARIFF_CURRENCY, currency);

        return (db.insert(DATABASE_TABLE_TARIFF, null, new_val) > -1);
    }

    // Get all favorite phones
    public Cursor getAllBeamFavorites() {
        // All favorites are returned as a live cursor; the caller must close it.
        String[] columns = new String[]{KEY_PHONE_ID, KEY_LOOKUP_KEY, KEY_FAVORITE_NUMBER, KEY_FAVORITE_NUMBER_TYPE_BEAM};

        Cursor allRows = db.query(DATABASE_TABLE_FAVORITE, columns, null, null, null, null, null);
        return allRows;
    }

    // Get a beam phone from phone or login
    public BeamNumber getBeamNumberFromPhoneOrLogin(String phoneOrLogin) {
        BeamNumber bm = new BeamNumber();

        String[] columns = new String[]{KEY_BEAM_PHONE, KEY_LOGIN, KEY_DATE, KEY_BEAM_LOOKUP_KEY};
        // The same argument is matched with LIKE against both the phone and the login. SQLite LIKE
        // ignores ASCII case and treats % and _ in the argument as wildcards. A null argument
        // becomes the text "null" through String.valueOf. When several rows match, only the first
        // one the cursor yields is used.
        Cursor allRows = db.query(DATABASE_TABLE_BEAM, columns, "beamPhone like ? OR " + "login like ?",
                new String[]{String.valueOf(phoneOrLogin), String.valueOf(phoneOrLogin)}, null, null, null);

        // When no row matches, the cursor is closed and null is returned instead of an empty
        // BeamNumber.
        if (allRows.moveToFirst()) {
            String login = allRows.getString(allRows.getColumnIndex(KEY_LOGIN));
            String lookUpKey = allRows.getString(allRows.getColumnIndex(KEY_BEAM_LOOKUP_KEY));
            long date = allRows.getLong(allRows.getColumnIndex(KEY_DATE));
            String phone = allRows.getString(allRows.getColumnIndex(KEY_BEAM_PHONE));
            bm.setDate(date);
            bm.setLogin(login);
            bm.setLookUpKey(lookUpKey);
            bm.setPhone(phone);
            allRows.close();
        } else {
            allRows.close();
            bm = null;
        }
        return bm;
    }
    
    // Get a beam phone from a lookupkey
    public BeamNumber getBeamNumberFromLookUpKey(String lookUpKey) {
        BeamNumber bm = new BeamNumber();

        String[] columns = new String[]{KEY_BEAM_PHONE, KEY_LOGIN, KEY_DATE, KEY_BEAM_LOOKUP_KEY};
        // The match uses LIKE, but the returned BeamNumber carries the argument as its lookup key,
        // not the stored value. For example, "abc" matching a stored "ABC" returns "abc".
        Cursor allRows = db.query(DATABASE_TABLE_BEAM, columns, "beamLookUpKey like ?",
                new String[]{String.valueOf(lookUpKey)}, null, null, null);

        if (allRows.moveToFirst()) {
            String login = allRows.getString(allRows.getColumnIndex(KEY_LOGIN));
            String phone = allRows.getString(allRows.getColumnIndex(KEY_BEAM_PHONE));
            long date = allRows.getLong(allRows.getColumnIndex(KEY_DATE));
            bm.setDate(date);
            bm.setLogin(login);
            bm.setLookUpKey(lookUpKey);
            bm.setPhone(phone);
            allRows.close();
        } else {
            allRows.close();
            bm = null;
        }
        return bm;
    }

    // Get a beam tariff
    public BeamTariff getBeamTariff(String phone) {
        BeamTariff bt = new BeamTariff();

        String[] columns = new String[]{KEY_TARIFF_PHONE, KEY_TARIFF_PRICE, KEY_TARIFF_CURRENCY, KEY_TARIFF_DATE};
        // As with the lookup-key getter, the returned tariff's phone is the argument, not the
        // stored column.
        Cursor allRows = db.query(DATABASE_TABLE_TARIFF, columns, "tariffPhone like ?",
                new String[]{String.valueOf(phone)}, null, null, null);

        if (allRows.moveToFirst()) {
            String currency = allRows.getString(allRows.getColumnIndex(KEY_TARIFF_CURRENCY));
            // Price is read back as a float, matching the float it was stored with.
            float price = allRows.getFloat(allRows.getColumnIndex(KEY_TARIFF_PRICE));
            long date = allRows.getLong(allRows.getColumnIndex(KEY_TARIFF_DATE));

            bt.setDate(date);
            bt.setCurrency(currency);
            bt.setPrice(price);
            bt.setPhone(phone);
            allRows.close();
        } else {
            allRows.close();
            bt = null;
        }
        return bt;
    }

    // Get all beam phone
    public List<BeamNumber> getBeamNumbers() {
        List<BeamNumber> listBM = new ArrayList<>();
        String[] columns = new String[]{KEY_BEAM_PHONE, KEY_LOGIN, KEY_DATE, KEY_BEAM_LOOKUP_KEY};
        // Reads every beam row in cursor order, giving an empty list when the table is empty.
        Cursor allRows = db.query(DATABASE_TABLE_BEAM, columns, null, null, null, null, null);
        if (allRows.moveToFirst()) {
            while (!allRows.isAfterLast()) {
                String phone = allRows.getString(allRows.getColumnIndex(KEY_BEAM_PHONE));
                String login = allRows.getString(allRows.getColumnIndex(KEY_LOGIN));
                long date = allRows.getLong(allRows.getColumnIndex(KEY_DATE));
                String lookUpKey = allRows.getString(allRows.getColumnIndex(KEY_BEAM_LOOKUP_KEY));
                BeamNumber bm = new BeamNumber(phone, login, date, lookUpKey);
                listBM.add(bm);
                allRows.moveToNext();
            }
        }
        allRows.close();
        return listBM;
    }

    /**
     * Re-resolves each stored beam phone against the device contacts and rewrites the stored
     * lookup key when it differs.
     */
    public void updateBeamNumbers() {
        String[] columns = new String[]{KEY_BEAM_PHONE, KEY_BEAM_LOOKUP_KEY};
        Cursor allRows = db.query(DATABASE_TABLE_BEAM, columns, null, null, null, null, null);
        if (allRows.moveToFirst()) {
            while (!allRows.isAfterLast()) {
                String phone = allRows.getString(allRows.getColumnIndex(KEY_BEAM_PHONE));
                String lookUpKey = allRows.getString(allRows.getColumnIndex(KEY_BEAM_LOOKUP_KEY));
                String newLookUpKey = SupportForContactAPIClass.getContactLookUpKeyFromNumber(context, phone);
                // The comparison happens before null is replaced, so a missing contact always
                // counts as a change. For example, stored "" with no contact gives newLookUpKey
                // null, isChanged true, and "" is written again. The stored key is never null
                // because of the not-null column, so calling equals on it is safe.
                boolean isChanged = !lookUpKey.equals(newLookUpKey);
                if (newLookUpKey == null) {
                    newLookUpKey = EMPTY_LOOK_UP_KEY;
                }
                if (isChanged) {
                    ContentValues args = new ContentValues();
                    args.put(KEY_BEAM_LOOKUP_KEY, newLookUpKey);
                    // Matching by phone with LIKE updates every beam row with that phone, not only
                    // the current row.
                    db.update(DATABASE_TABLE_BEAM, args, "beamPhone like ?", new String[]{String.valueOf(phone)});
                }
                allRows.moveToNext();
            }
        }
        allRows.close();
    }

    // Get all beam tariffs
    public List<BeamTariff> getBeamTariffs() {
        List<BeamTariff> listBT = new ArrayList<>();
        String[] columns = new String[]{KEY_TARIFF_PHONE, KEY_TARIFF_PRICE, KEY_TARIFF_CURRENCY, KEY_TARIFF_DATE};
        Cursor allRows = db.query(DATABASE_TABLE_TARIFF, columns, null, null, null, null, null);
        if (allRows.moveToFirst()) {
            while (!allRows.isAfterLast()) {
                String phone = allRows.getString(allRows.getColumnIndex(KEY_TARIFF_PHONE));
                float price = allRows.getFloat(allRows.getColumnIndex(KEY_TARIFF_PRICE));
                long date = allRows.getLong(allRows.getColumnIndex(KEY_TARIFF_DATE));
                String currency = allRows.getString(allRows.getColumnIndex(KEY_TARIFF_CURRENCY));
                BeamTariff bt = new BeamTariff(phone, price, currency, date);
                listBT.add(bt);
                allRows.moveToNext();
            }
        }
        allRows.close();
        return listBT;
    }

    // Get all lookUpKey
    public List<String> getAllLookUpKey() {
        // Keys come from the favorites table only, in cursor order, including duplicates and empty
        // keys of favorites without a contact.
        List<String> listLookUpKey = new ArrayList<>();
        String[] columns = new String[]{KEY_LOOKUP_KEY};
        Cursor allRows = db.query(DATABASE_TABLE_FAVORITE, columns, null, null, null, null, null);
        if (allRows.moveToFirst()) {
            while (!allRows.isAfterLast()) {
                String lookUpKey = allRows.getString(allRows.getColumnIndex(KEY_LOOKUP_KEY));
                listLookUpKey.add(lookUpKey);
                allRows.moveToNext();
            }
        }
        allRows.close();
        return listLookUpKey;
    }

    // Delete a favorite phone
    public Integer deletePhone(String number, int beam) {
        int con;
        // Unlike addPhone, the number is not normalized here before the contact lookup or the
        // number match.
        long id = mContact.getPhoneIdFromNumber(number);
        if (id > -1) {
            // The id and beam type are numbers joined straight into the WHERE clause. Only the
            // number text is passed as a bound argument.
            con = db.delete(DATABASE_TABLE_FAVORITE, KEY_PHONE_ID + "=" + id + " AND " + KEY_FAVORITE_NUMBER_TYPE_BEAM + "=" + beam, null);
            if (con > 0) {
                return con;
            } else {
                // If deleting by contact id removed nothing, a second attempt matches the stored
                // number with LIKE. Either way the result is the count of rows deleted.
                return db.delete(DATABASE_TABLE_FAVORITE, KEY_FAVORITE_NUMBER + " like ? AND " + KEY_FAVORITE_NUMBER_TYPE_BEAM + "=" + beam,
                        new String[]{String.valueOf(number)});
            }
        } else {
            return db.delete(DATABASE_TABLE_FAVORITE, KEY_FAVORITE_NUMBER + " like ? AND " + KEY_FAVORITE_NUMBER_TYPE_BEAM + "=" + beam,
                    new String[]{String.valueOf(number)});
        }
    }

    // Delete a beam phone
    public Integer deleteBeam(String phone) {
        // Removes every beam row whose phone matches the LIKE pattern, so % or _ in the argument
        // can match several rows.
        return db.delete(DATABASE_TABLE_BEAM, KEY_BEAM_PHONE + " like ?", new String[]{String.valueOf(phone)});
    }

    // Delete a beam tariff
    public Integer deleteBeamTariff(String phone) {
        return db.delete(DATABASE_TABLE_TARIFF, KEY_TARIFF_PHONE + " like ?", new String[]{String.valueOf(phone)});
    }

    // Delete all favorite phone
    public Integer deleteAllFavoritePhone() {
        // Only the favorites and beam tables have delete-all methods; tariffs are removed one
        // phone at a time.
        return db.delete(DATABASE_TABLE_FAVORITE, null, null);
    }

    // Delete all beam phone
    public Integer deleteAllBeamPhone() {
        return db.delete(DATABASE_TABLE_BEAM, null, null);
    }

    // Check whether a phone is in the favorites of the given type
    public Boolean isPhoneFavorite(String phone, int beam) {
        boolean is = false;
        String number = phone;
        // The uniform form is used for the direct number match and for comparing with normalized
        // stored numbers in the scan below.
        phone = TelephoneNumber.newUniform(phone);
        // the contact id is looked up by the number as given, not the uniform one
        long id = mContact.getPhoneIdFromNumber(number);

        Cursor allRows;
        String[] columns = new String[]{KEY_PHONE_ID, KEY_FAVORITE_NUMBER};
        // With no contact, the favorite is found by uniform number and type. Otherwise it is found
        // by contact id and type.
        if (id == -1) {
            allRows = db.query(DATABASE_TABLE_FAVORITE, columns, KEY_FAVORITE_NUMBER + " like ? AND " + KEY_FAVORITE_NUMBER_TYPE_BEAM + "=" + beam,
                    new String[]{String.valueOf(phone)}, null, null, null);
            if (allRows.getCount() > 0) {
                is = true;
            }
        } else {
            allRows = db.query(DATABASE_TABLE_FAVORITE, columns, KEY_PHONE_ID + "=" + id + " AND " + KEY_FAVORITE_NUMBER_TYPE_BEAM + "=" + beam,
                    null, null, null, null);
            if (allRows.getCount() > 0) {
                is = true;
            }
        }
        allRows.close();
        // Fallback scan: every favorite of this type is normalized and compared exactly. For
        // example, a stored number whose uniform form equals the uniform input is found here even
        // when the LIKE match failed. The loop stops at the first hit.
        if (!is) {
            allRows = db.query(DATABASE_TABLE_FAVORITE, columns, KEY_FAVORITE_NUMBER_TYPE_BEAM + "=" + beam, null, null, null, null);
            if (allRows.moveToFirst()) {
                while (!allRows.isAfterLast()) {
                    String phoneTemp = allRows.getString(allRows.getColumnIndex(KEY_FAVORITE_NUMBER));
                    if (phone.equals(TelephoneNumber.newUniform(phoneTemp))) {
                        is = true;
                        break;
                    }
                    allRows.moveToNext();
                }
            }
            allRows.close();
        }
        return is;
    }

    // Check whether a phone is a stored beam phone
    public Boolean isPhoneBeam(String number) {
        String[] colums = new String[]{KEY_BEAM_PHONE};
        // The number is matched as given with LIKE, without normalization, so it is found only if
        // written the way it was stored.
        Cursor allRows = db.query(DATABASE_TABLE_BEAM, colums, KEY_BEAM_PHONE + " like ?", new String[]{String.valueOf(number)}, null, null, null);
        boolean found = allRows.getCount() > 0;
        allRows.close();
        return found;
    }

    /**
     * Opens and creates the database. onCreate builds all three tables at the current schema,
     * including the beam type column, so new installs need no upgrade.
     */
    private static class DBOpenHelper extends SQLiteOpenHelper {
        /**
         * Columns declared "long" get NUMERIC affinity under SQLite's type rules, which stores
         * whole numbers as integers. The "float" price column gets REAL affinity.
         */
        private static final String DATABASE_CREATE_TABLE_FAVORITE = "create table " + DATABASE_TABLE_FAVORITE + " (" + KEY_PHONE_ID + " long, "
                + KEY_FAVORITE_NUMBER + " text not null, " + KEY_LOOKUP_KEY + " text not null, " + KEY_FAVORITE_NUMBER_TYPE_BEAM + " integer);";
        private static final String DATABASE_CREATE_TABLE_BEAM = "create table " + DATABASE_TABLE_BEAM + " (" + KEY_BEAM_PHONE + " text not null, " + KEY_LOGIN
                + " text not null, " + KEY_BEAM_LOOKUP_KEY + " text not null, " + KEY_DATE + " long);";
        private static final String DATABASE_CREATE_TABLE_TARIFF = "create table " + DATABASE_TABLE_TARIFF + " (" + KEY_TARIFF_PHONE + " text not null, " + KEY_TARIFF_PRICE
                + " float, " + KEY_TARIFF_CURRENCY + " text not null, " + KEY_TARIFF_DATE + " long);";

        public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase _db) {
            _db.execSQL(DATABASE_CREATE_TABLE_FAVORITE);
            _db.execSQL(DATABASE_CREATE_TABLE_BEAM);
            _db.execSQL(DATABASE_CREATE_TABLE_TARIFF);

        }

        @Override
        public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) {
            Log.w("TaskDBAdapter", "Upgrading from version " + _oldVersion + " to " + _newVersion + ", which will destroy all old data");

            // Existing rows are kept: the only change made is adding the beam type column if it is
            // absent.
            if (_newVersion > _oldVersion) {
                // The existence check stops ALTER TABLE from failing on a database that already
                // has the column.
                if (!isColumnExist(_db, DATABASE_TABLE_FAVORITE, KEY_FAVORITE_NUMBER_TYPE_BEAM)) {
                    // Favorites that predate the column get type -1, so they match only queries
                    // for beam type -1.
                    _db.execSQL("ALTER TABLE " + DATABASE_TABLE_FAVORITE + " ADD COLUMN " + KEY_FAVORITE_NUMBER_TYPE_BEAM + " INTEGER DEFAULT -1");
                }
            }
        }
    }

    /**
     * Finds whether a table has a column by reading column names from a cursor over the whole
     * table. Names are compared with exact, case-sensitive equals.
     */
    private static boolean isColumnExist(SQLiteDatabase db, String table, String column) {
        Cursor c = null;
        boolean result = false;
        List<String> ar = null;
        try {
            // The cursor reports column names even when the table has no rows, so an empty table
            // still gives a correct answer.
            c = db.rawQuery("select * from " + table, null);
            if (c != null) {
                ar = new ArrayList<>(Arrays.asList(c.getColumnNames()));
            }
        } catch (Exception e) {
            Log.v(table, e.getMessage(), e);
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        for (String str : ar) {
            if (str.equals(column)) {
                result = true;
                break;
            }
        }
        return result;
    }

}
