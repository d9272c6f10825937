/*
 * Holds one interval of numbers as four strings and gates a once-a-day update with a timestamp
 * kept in the default shared preferences. isTime compares the current time with the stored time
 * plus 24 hours, and updateTime stores the current time, so callers check isTime, do their work,
 * then call updateTime.
 */
package ru.tellevan.android.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

import ru.tellevan.android.beam.library.R;

/**
 * Класс для хранения интервала номеров
 */
public class NumberRange {

    //24 часа в миллисекундах
    private static final long TIME_INTERVAL = 1000 * 60 * 60 * 24;

    /**
     * Values are stored as given, without checks, so null is allowed.
     */
    private String mStart;        //номер начала
    private String mEnd;          //номер окончания
    private String mRegion;
    private String mId;

    public NumberRange(String first, String last, String region, String id) {
        setStart(first);
        setEnd(last);
        setRegion(region);
        setId(id);
    }

    public String getStart() {
        return mStart;
    }

    public void setStart(String mStart) {
        this.mStart = mStart;
    }

    public String getEnd() {
        return mEnd;
    }

    public void setEnd(String mEnd) {
        this.mEnd = mEnd;
    }

    public String getRegion() {
        return mRegion;
    }

    public void setRegion(String mName) {
        this.mRegion = mName;
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    /**
     * With no stored time the default 0 applies, so the first call returns true.
     */
    public static boolean isTime(Context context) {
        long tNow = Calendar.getInstance().getTimeInMillis();
        SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(context);
        long tLst = sh.getLong(context.getString(R.string.pref_update_time_key), 0);
        boolean res = false;
        // The comparison is strict, so exactly 24 hours after the stored time still gives false.
        if (tNow > (tLst + TIME_INTERVAL)) res = true;

        return res;
    }

    public static void updateTime(Context context) {
        long tNow = Calendar.getInstance().getTimeInMillis();
        SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sh.edit();
        editor.putLong(context.getString(R.string.pref_update_time_key), tNow);
        // commit writes synchronously, and its success result is ignored.
        editor.commit();
    }

    /**
     * Null fields appear as the text "null".
     */
    public String getReadable() {
        return "number range id:" + mId + " start:" + mStart + " end:" + mEnd + " region:" + mRegion;
    }
}
