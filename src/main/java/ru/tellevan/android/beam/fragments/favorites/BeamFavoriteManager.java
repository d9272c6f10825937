/*
 * Static helpers over DBAdapterForFavoritesAndBeams. Each one opens its own adapter, does one
 * operation keyed by a phone number and an integer flag, and closes the adapter, so no connection
 * or state is kept between calls. getAllBeamFavotites turns every stored row into a
 * BeamFavoriteItem built from the phoneId, lookUpKey, favoriteNumber and favoriteNumberTypeBeam
 * columns. updateFavorite is made of removeFavorite followed by addFavorite.
 */
package ru.tellevan.android.beam.fragments.favorites;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import ru.tellevan.android.beam.db.DBAdapterForFavoritesAndBeams;

/**
 * Класс для работы с базой данных адаптера
 */
public class BeamFavoriteManager {

    public static void addFavorite(Context context, String phone, int isBeamInDB) {
        DBAdapterForFavoritesAndBeams adapter = new DBAdapterForFavoritesAndBeams(context);
        adapter.open();
        adapter.addPhone(phone, isBeamInDB);
        adapter.close();
    }

    public static List<BeamFavoriteItem> getAllBeamFavotites(Context context) {
        DBAdapterForFavoritesAndBeams adapter = new DBAdapterForFavoritesAndBeams(context);
        List<BeamFavoriteItem> mBeamFavoriteItems = new ArrayList<BeamFavoriteItem>();

        adapter.open();
        Cursor allRows = adapter.getAllBeamFavorites();

        // An empty table makes moveToFirst return false, so an empty list is returned rather than
        // null.
        if (allRows.moveToFirst()) {
            // Создаем список избранных, полученный из нашей базы
            while (!allRows.isAfterLast()) {
                // Id берется из таблицы в базе данных
                long id = allRows.getLong(allRows.getColumnIndex("phoneId"));
                String number = allRows.getString(allRows.getColumnIndex("favoriteNumber"));
                String lookUp = allRows.getString(allRows.getColumnIndex("lookUpKey"));
                // The flag is read as a plain int and passed to the item unchanged.
                int isBeamInDB = allRows.getInt(allRows.getColumnIndex("favoriteNumberTypeBeam"));

                // Создаем экземпляр BeamFavoriteItem
                BeamFavoriteItem item = new BeamFavoriteItem(id, lookUp, number, isBeamInDB);
                mBeamFavoriteItems.add(item);
                allRows.moveToNext();
            }
        }

        adapter.close();
        allRows.close();

        return mBeamFavoriteItems;
    }

    public static void removeFavorite(Context context, String number, int isBeamInDB) {
        DBAdapterForFavoritesAndBeams adapter = new DBAdapterForFavoritesAndBeams(context);
        adapter.open();
        adapter.deletePhone(number, isBeamInDB);
        adapter.close();
    }

    /**
     * The delete runs first with the same number and flag the add then uses, so a call ends with a
     * freshly added row for that pair. If the add fails after the delete, the favorite is gone.
     */
    public static void updateFavorite(Context context, String number, int isBeamInDB) {
        BeamFavoriteManager.removeFavorite(context, number, isBeamInDB);
        BeamFavoriteManager.addFavorite(context, number, isBeamInDB);
    }

    /**
     * The adapter is closed before returning, so the result is only a snapshot taken at the time
     * of the call.
     */
    public static boolean isPhoneFavorite(Context context, String number, int isBeamInDB) {
        DBAdapterForFavoritesAndBeams adapter = new DBAdapterForFavoritesAndBeams(context);
        adapter.open();

        boolean isF = adapter.isPhoneFavorite(number, isBeamInDB);

        adapter.close();

        return isF;
    }
}
