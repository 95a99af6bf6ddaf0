/*
 * Parcelable, immutable feed article with an id, tags, summary, headline and nested models for
 * author, thumbnail, metadata, link, purchase action and location banner. writeToParcel and the
 * Parcel constructor handle the ten fields in the same order, mixing plain strings, a string list,
 * nested Parcelables and one Serializable. The CREATOR field lets Android rebuild an article from
 * a Parcel, and any change to one side of the order must be made on the other.
 */
package com.alsabex.api.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsabex.api.model.account.DateRangeDisplayModel;

import java.util.List;

public final class NewsFeedArticle implements Parcelable {

    public final String id;
    public final List<String> tags;
    public final String summary;
    public final DateRangeDisplayModel author;
    public final String headline;
    public final DateRangeDisplayModel thumbnail;
    public final NewsFeedArticleMetadataModel metadata;
    public final NewsFeedLink link;
    public final NewsFeedPurchase action;
    public final NewsFeedLocation banner;

    public NewsFeedArticle(String id, List<String> tags, String summary,
                           DateRangeDisplayModel author, String headline,
                           DateRangeDisplayModel thumbnail, NewsFeedArticleMetadataModel metadata,
                           NewsFeedLink link, NewsFeedPurchase action, NewsFeedLocation banner) {
        this.id = id;
        this.tags = tags;
        this.summary = summary;
        this.author = author;
        this.headline = headline;
        this.thumbnail = thumbnail;
        this.metadata = metadata;
        this.link = link;
        this.action = action;
        this.banner = banner;
    }

    /**
     * Field order here must match writeToParcel exactly; each readParcelable gets the class loader
     * of the expected type so the nested class can be found when unparcelling.
     */
    protected NewsFeedArticle(Parcel in) {
        id = in.readString();
        // createStringArrayList pairs with writeStringList and gives a new list; a null list reads
        // back as null.
        tags = in.createStringArrayList();
        summary = in.readString();
        // author and thumbnail are both DateRangeDisplayModel, so both are read with that class's
        // loader.
        author = in.readParcelable(DateRangeDisplayModel.class.getClassLoader());
        headline = in.readString();
        thumbnail = in.readParcelable(DateRangeDisplayModel.class.getClassLoader());
        // metadata travels through Java serialization rather than Parcelable, so the returned
        // Serializable has to be cast back to the model type.
        metadata = (NewsFeedArticleMetadataModel) in.readSerializable();
        link = in.readParcelable(NewsFeedLink.class.getClassLoader());
        action = in.readParcelable(NewsFeedPurchase.class.getClassLoader());
        banner = in.readParcelable(NewsFeedLocation.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeStringList(tags);
        dest.writeString(summary);
        // writeParcelable stores the class name ahead of the data so readParcelable can pick the
        // right creator; a null field writes a null marker and reads back as null.
        dest.writeParcelable(author, flags);
        dest.writeString(headline);
        dest.writeParcelable(thumbnail, flags);
        // The whole metadata object graph is serialized, so every ContactFriend in friendLikes
        // must be Serializable or this call throws at runtime.
        dest.writeSerializable(metadata);
        dest.writeParcelable(link, flags);
        dest.writeParcelable(action, flags);
        dest.writeParcelable(banner, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NewsFeedArticle> CREATOR = new Creator<NewsFeedArticle>() {
        @Override
        public NewsFeedArticle createFromParcel(Parcel in) {
            return new NewsFeedArticle(in);
        }

        @Override
        public NewsFeedArticle[] newArray(int size) {
            return new NewsFeedArticle[size];
        }
    };

}
