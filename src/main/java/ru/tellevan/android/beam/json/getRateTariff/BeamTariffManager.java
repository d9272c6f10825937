/*
 * Wraps the favorites-and-beams database adapter with static helpers for reading, adding and
 * deleting beam tariffs. Each helper creates its own adapter, opens it, does one operation and
 * closes it, so no connection is held between calls.
 */
package ru.tellevan.android.beam.json.getRateTariff;

import android.content.Context;

import java.util.List;

import ru.tellevan.android.beam.db.DBAdapterForFavoritesAndBeams;

public class BeamTariffManager {
	/**
	 * Returns whatever the adapter gives for this phone, for example null when nothing matches,
	 * depending on the adapter.
	 */
	public static BeamTariff getBeamTariff(Context context, final String phone){
		final DBAdapterForFavoritesAndBeams mDbHelper = new DBAdapterForFavoritesAndBeams(context);
		mDbHelper.open();
		BeamTariff beamTariff = mDbHelper.getBeamTariff(phone);
		mDbHelper.close();
		return beamTariff;
	}
	public static List<BeamTariff> getBeamTariffs(Context context){
		List<BeamTariff> beamTariffs;
		final DBAdapterForFavoritesAndBeams mDbHelper = new DBAdapterForFavoritesAndBeams(context);
		mDbHelper.open();
		beamTariffs = mDbHelper.getBeamTariffs();
		mDbHelper.close();
		return beamTariffs;
	}
	public static void addBeamTariff(Context context, BeamTariff beamTariff){
		final DBAdapterForFavoritesAndBeams mDbHelper = new DBAdapterForFavoritesAndBeams(context);
		mDbHelper.open();
		mDbHelper.addBeamTariff(beamTariff);
		mDbHelper.close();
	}
	public static void removeBeamTariff(Context context, final String phone) {
		final DBAdapterForFavoritesAndBeams mDbHelper = new DBAdapterForFavoritesAndBeams(context);
		mDbHelper.open();
		mDbHelper.deleteBeamTariff(phone);
		mDbHelper.close();
	}
	/**
	 * Deletes, by phone number, each stored tariff whose date is strictly earlier than expireDate.
	 * A tariff dated exactly at the cutoff is kept.
	 */
	public static void removeOutdatedTariffs(Context context, long expireDate){
		final DBAdapterForFavoritesAndBeams mDbHelper = new DBAdapterForFavoritesAndBeams(context);
		mDbHelper.open();
		// The list is read once before deleting, so the deletes do not change the loop's own data.
		final List<BeamTariff> beamTariffs = mDbHelper.getBeamTariffs();
		for(BeamTariff item: beamTariffs){
			if(item.getDate() < expireDate){
				mDbHelper.deleteBeamTariff(item.getPhone());
			}
		}
		mDbHelper.close();
	}
}
