/*
 * Parcelable, immutable group with a name, a description and a list of RewardItemModel entries.
 * writeToParcel writes the name, then the description, then the typed list, and the Parcel
 * constructor reads them back in that same order.
 */
package com.alsabex.api.model.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class NamedGroup implements Parcelable {

    public final String name;
    public final String description;
    public final List<RewardItemModel> items;

    public NamedGroup(String name, String description, List<RewardItemModel> items) {
        this.name = name;
        this.description = description;
        this.items = items;
    }

    /**
     * The reads must follow the write order exactly; since both leading fields are strings,
     * swapping them would not fail but would silently exchange name and description.
     */
    protected NamedGroup(Parcel in) {
        name = in.readString();
        description = in.readString();
        // createTypedArrayList returns a new ArrayList, so the restored list is a different object
        // from the one written; a null list written by writeTypedList reads back as null.
        items = in.createTypedArrayList(RewardItemModel.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(description);
        // Entries are written with RewardItemModel's own writer, so RewardItemModel.CREATOR must read them
        // back.
        dest.writeTypedList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances from a
     * Parcel.
     */
    public static final Creator<NamedGroup> CREATOR = new Creator<NamedGroup>() {
        @Override
        public NamedGroup createFromParcel(Parcel in) {
            return new NamedGroup(in);
        }

        @Override
        public NamedGroup[] newArray(int size) {
            return new NamedGroup[size];
        }
    };

}
