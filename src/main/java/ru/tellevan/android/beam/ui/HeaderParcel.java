/*
 * Parcelable holder of a search string and an integer mode. writeToParcel writes the string and
 * then the int, and CREATOR reads them back in that same order, so the two must change together.
 */
package ru.tellevan.android.beam.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class HeaderParcel implements Parcelable {

    public static final Parcelable.Creator<HeaderParcel> CREATOR = new Parcelable.Creator<HeaderParcel>() {

        @Override
        public HeaderParcel createFromParcel(Parcel source) {
            String search = source.readString();
            int mode = source.readInt();
            HeaderParcel result = new HeaderParcel(mode, search);
            return result;
        }

        @Override
        public HeaderParcel[] newArray(int size) {
            // Arrays are not supported, so any framework path that asks for a HeaderParcel[]
            // throws here.
            throw new UnsupportedOperationException();
        }
    };
    private String search;
    private int mode;

    public HeaderParcel(int mode, String search) {
        this.mode = mode;
        this.search = search;
    }

    public String getSearchString() {
        return search;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int ignored) {
        dest.writeString(search);
        dest.writeInt(mode);
    }
}
