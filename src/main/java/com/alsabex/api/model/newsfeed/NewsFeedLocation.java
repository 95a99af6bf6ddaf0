/*
 * Moves an article's location between Android components as a Parcelable. It writes three
 * free-form address lines, a zip code and a type as strings, then latitude and longitude as
 * doubles, in one fixed order that the parcel constructor repeats so CREATOR can rebuild the
 * instance.
 */
package com.alsabex.api.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Location of a news article: three address lines, zip code, type and coordinates.
 */
public final class NewsFeedLocation implements Parcelable {

    public final String addressLine1;
    public final String addressLine2;
    public final String addressLine3;
    public final String zipCode;
    public final String type;
    /**
     * The coordinates are plain doubles with no range check, so any value the caller gives,
     * including 0.0 for both, passes through unchanged.
     */
    public final double latitude;
    public final double longitude;

    public NewsFeedLocation(
            String addressLine1,
            String addressLine2,
            String addressLine3,
            String zipCode,
            String type,
            double latitude,
            double longitude) {
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.addressLine3 = addressLine3;
        this.zipCode = zipCode;
        this.type = type;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Read order must match writeToParcel exactly.
     */
    protected NewsFeedLocation(Parcel in) {
        addressLine1 = in.readString();
        addressLine2 = in.readString();
        addressLine3 = in.readString();
        zipCode = in.readString();
        type = in.readString();
        // The doubles come after all five strings, mirroring writeToParcel. Swapping latitude and
        // longitude here would not fail; it would silently transpose the point.
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null address lines are allowed, because Parcel writes null strings and readString
        // returns null for them.
        dest.writeString(addressLine1);
        dest.writeString(addressLine2);
        dest.writeString(addressLine3);
        dest.writeString(zipCode);
        dest.writeString(type);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NewsFeedLocation> CREATOR = new Creator<NewsFeedLocation>() {
        @Override
        public NewsFeedLocation createFromParcel(Parcel in) {
            return new NewsFeedLocation(in);
        }

        @Override
        public NewsFeedLocation[] newArray(int size) {
            return new NewsFeedLocation[size];
        }
    };
}
