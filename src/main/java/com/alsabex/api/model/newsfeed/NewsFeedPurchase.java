/*
 * Moves an article's purchase offer between Android components as a Parcelable. The three strings
 * travel as parcel strings, while the price goes through Java serialization, so the read side must
 * cast readSerializable back to PriceModel.
 */
package com.alsabex.api.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsabex.api.model.account.PriceModel;

/**
 * Purchase part of a news article: title, button label, deep link and price.
 */
public final class NewsFeedPurchase implements Parcelable {

    public final String title;
    public final String label;
    public final String deeplink;
    public final PriceModel price;

    public NewsFeedPurchase(String title, String label, String deeplink, PriceModel price) {
        this.title = title;
        this.label = label;
        this.deeplink = deeplink;
        this.price = price;
    }

    /**
     * Read order must match writeToParcel exactly.
     */
    protected NewsFeedPurchase(Parcel in) {
        title = in.readString();
        label = in.readString();
        deeplink = in.readString();
        // The cast relies on writeToParcel having stored a PriceModel at this position; a null
        // price comes back as null.
        price = (PriceModel) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(label);
        dest.writeString(deeplink);
        // The price is written last, after the strings, which is exactly where the constructor
        // reads it.
        dest.writeSerializable(price);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NewsFeedPurchase> CREATOR = new Creator<NewsFeedPurchase>() {
        @Override
        public NewsFeedPurchase createFromParcel(Parcel in) {
            return new NewsFeedPurchase(in);
        }

        @Override
        public NewsFeedPurchase[] newArray(int size) {
            return new NewsFeedPurchase[size];
        }
    };
}
