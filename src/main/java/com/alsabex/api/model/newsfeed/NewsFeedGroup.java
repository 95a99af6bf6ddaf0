/*
 * Parcelable group of NewsFeedSection entries tagged with a FeedType. The enum goes through
 * writeSerializable and the sections through a typed list, and the Parcel constructor reads them
 * back in that order.
 */
package com.alsabex.api.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsabex.api.model.account.FeedType;

import java.util.List;

public final class NewsFeedGroup implements Parcelable {

    public final List<NewsFeedSection> sections;

    /**
     * The initializer runs before either constructor body, and both constructors then assign
     * feedType, so the event default is replaced by the passed or unparcelled value.
     */
    public FeedType feedType = FeedType.event;

    protected NewsFeedGroup(Parcel in) {
        // feedType was written first, so it must be read first, before the section list.
        feedType = (FeedType) in.readSerializable();
        sections = in.createTypedArrayList(NewsFeedSection.CREATOR);
    }

    public NewsFeedGroup(FeedType feedType, List<NewsFeedSection> sections) {
        this.feedType = feedType;
        this.sections = sections;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(feedType);
        // Each section is written by its own writeToParcel without a class name, which is why
        // reading uses NewsFeedSection.CREATOR directly.
        dest.writeTypedList(sections);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NewsFeedGroup> CREATOR = new Creator<NewsFeedGroup>() {
        @Override
        public NewsFeedGroup createFromParcel(Parcel in) {
            return new NewsFeedGroup(in);
        }

        @Override
        public NewsFeedGroup[] newArray(int size) {
            return new NewsFeedGroup[size];
        }
    };

}
