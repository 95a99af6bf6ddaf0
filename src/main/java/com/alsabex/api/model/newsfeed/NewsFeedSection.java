/*
 * Parcelable section with a title, a subtitle and a list of NewsFeedTag items, and it is what
 * NewsFeedGroup holds a list of. Both strings are written first, then the items through
 * writeTypedList, and the Parcel constructor reads them back in that order with
 * NewsFeedTag.CREATOR.
 */
package com.alsabex.api.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class NewsFeedSection implements Parcelable {

    public final String title;
    public final String subtitle;
    public final List<NewsFeedTag> items;

    public NewsFeedSection(String title, String subtitle, List<NewsFeedTag> items) {
        this.title = title;
        this.subtitle = subtitle;
        this.items = items;
    }

    protected NewsFeedSection(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
        // createTypedArrayList builds a fresh ArrayList by calling NewsFeedTag.CREATOR once per
        // entry; a list written as null reads back as null.
        items = in.createTypedArrayList(NewsFeedTag.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subtitle);
        // writeTypedList writes no class names, only a count and each tag's own fields, so the
        // reader must use NewsFeedTag.CREATOR rather than a generic reader.
        dest.writeTypedList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NewsFeedSection> CREATOR = new Creator<NewsFeedSection>() {
        @Override
        public NewsFeedSection createFromParcel(Parcel in) {
            return new NewsFeedSection(in);
        }

        @Override
        public NewsFeedSection[] newArray(int size) {
            return new NewsFeedSection[size];
        }
    };

}
