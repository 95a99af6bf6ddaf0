/*
 * Parcelable holder of three strings, name, type and url, written and read in that order. The
 * class is not final, but its fields are, so values are fixed at construction.
 */
package com.alsabex.api.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

public class NewsFeedLink implements Parcelable {

    public final String name;
    public final String type;
    public final String url;

    public NewsFeedLink(String name, String type, String url) {
        this.name = name;
        this.type = type;
        this.url = url;
    }

    /**
     * Reads must mirror writeToParcel; because all three fields are strings, a reordering would
     * not fail but would swap values, for example putting the url into name.
     */
    protected NewsFeedLink(Parcel in) {
        name = in.readString();
        type = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static CREATOR field by name to unparcel links, including those
     * read inside NewsFeedArticle.
     */
    public static final Creator<NewsFeedLink> CREATOR = new Creator<NewsFeedLink>() {
        @Override
        public NewsFeedLink createFromParcel(Parcel in) {
            return new NewsFeedLink(in);
        }

        @Override
        public NewsFeedLink[] newArray(int size) {
            return new NewsFeedLink[size];
        }
    };

}
