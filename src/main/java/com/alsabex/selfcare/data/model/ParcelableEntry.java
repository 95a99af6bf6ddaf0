/*
 * Wraps CountryInfo so it can travel in a Parcel and be identified by a numeric id. Writing is
 * left to the superclass, and reading rebuilds the object through the three-argument superclass
 * constructor.
 */
package com.alsabex.selfcare.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsabex.api.model.account.CountryInfo;
import com.alsabex.database.common.entity.Identifiable;

public final class ParcelableEntry extends CountryInfo implements Parcelable, Identifiable {

    public ParcelableEntry(CountryInfo countryInfo) {
        super(countryInfo.countryCode, countryInfo.countryName, countryInfo.countryIso);
    }

    public ParcelableEntry(int localeID, String localeCode, String localeName) {
        super(localeID, localeCode, localeName);
    }

    /**
     * Reads an int and then two strings, so it depends on CountryInfo.writeToParcel writing those
     * fields in the same order.
     */
    public ParcelableEntry(Parcel in) {
        super(in.readInt(), in.readString(), in.readString());
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<ParcelableEntry> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel in) {
            return new ParcelableEntry(in);
        }

        @Override
        public final Object[] newArray(int size) {
            return new ParcelableEntry[size];
        }
    };

    /**
     * The id is countryCode widened to long.
     */
    @Override
    public final long getId() {
        return countryCode;
    }

    @Override
    public final int describeContents() {
        return 0;
    }
}
