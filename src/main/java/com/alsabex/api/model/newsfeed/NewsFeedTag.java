/*
 * Parcelable, immutable tag with an int count and label and value strings; it is the innermost
 * level of the NewsFeedGroup, NewsFeedSection, NewsFeedTag chain.
 */
package com.alsabex.api.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

public final class NewsFeedTag implements Parcelable {

    public final int count;

    public final String label;

    public final String value;

    public NewsFeedTag(int count, String label, String value) {
        this.count = count;
        this.label = label;
        this.value = value;
    }

    protected NewsFeedTag(Parcel in) {
        // The int is written first, so it must be read first; reading a string here instead would
        // misread the stream and shift every later field.
        count = in.readInt();
        label = in.readString();
        value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(count);
        dest.writeString(label);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * NewsFeedSection reads its item list through this creator, so its constructor and
     * writeToParcel must stay in step.
     */
    public static final Creator<NewsFeedTag> CREATOR = new Creator<NewsFeedTag>() {
        @Override
        public NewsFeedTag createFromParcel(Parcel in) {
            return new NewsFeedTag(in);
        }

        @Override
        public NewsFeedTag[] newArray(int size) {
            return new NewsFeedTag[size];
        }
    };

}
