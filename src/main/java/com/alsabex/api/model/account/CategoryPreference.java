/*
 * Holds one selectable option of a preference category and moves it between Android components as
 * a Parcelable. The parcel constructor reads the fields back in the same order that writeToParcel
 * writes them, and CREATOR is what the platform calls to rebuild instances and arrays.
 */
package com.alsabex.api.model.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One option of a profile preference category: id, title, image, colour and whether it is selected.
 */
public final class CategoryPreference implements Parcelable {
    public final int id;
    public final String title;
    public final String image;
    /**
     * This is the only field that is not final, so the selection can be toggled on an existing
     * instance.
     */
    public boolean selected;
    public final String colorHex;

    public CategoryPreference(int id, String title, String image, boolean selected, String colorHex) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.selected = selected;
        this.colorHex = colorHex;
    }

    protected CategoryPreference(Parcel in) {
        id = in.readInt();
        title = in.readString();
        image = in.readString();
        // The boolean travels as a byte, 1 for true and 0 for false, because writeToParcel writes
        // it that way.
        selected = in.readByte() != 0;
        colorHex = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(image);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(colorHex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CategoryPreference> CREATOR = new Creator<CategoryPreference>() {
        @Override
        public CategoryPreference createFromParcel(Parcel in) {
            return new CategoryPreference(in);
        }

        @Override
        public CategoryPreference[] newArray(int size) {
            return new CategoryPreference[size];
        }
    };
}
