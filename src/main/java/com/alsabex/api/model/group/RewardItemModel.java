/*
 * Describes one reward and moves it between Android components as a Parcelable. writeToParcel
 * flattens the seven fields in a fixed order, the parcel constructor reads them back in that same
 * order, and CREATOR is what the platform calls to rebuild single instances and arrays.
 */
package com.alsabex.api.model.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One reward of the rewards list: id, description, image, whether it is activated, and its promo
 * code, validity and disclaimer.
 */
public final class RewardItemModel implements Parcelable {

    public final int id;
    public final String description;
    public final String imageUrl;
    /**
     * The activation state is final, so a change of state needs a new instance rather than an
     * update to this one.
     */
    public final boolean isActivated;
    public final String promoCode;
    public final String validity;
    public final String disclaimer;

    public RewardItemModel(
            int id,
            String description,
            String imageUrl,
            boolean isActivated,
            String promoCode,
            String validity,
            String disclaimer) {
        this.id = id;
        this.description = description;
        this.imageUrl = imageUrl;
        this.isActivated = isActivated;
        this.promoCode = promoCode;
        this.validity = validity;
        this.disclaimer = disclaimer;
    }

    /**
     * Read order must match writeToParcel exactly.
     */
    protected RewardItemModel(Parcel in) {
        id = in.readInt();
        description = in.readString();
        imageUrl = in.readString();
        // Converts the byte back to a boolean: any non-zero value is true, which matches the 1 or
        // 0 written below.
        isActivated = in.readByte() != 0;
        promoCode = in.readString();
        validity = in.readString();
        disclaimer = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(description);
        dest.writeString(imageUrl);
        // The flag goes out as one byte, 1 or 0, between imageUrl and promoCode; moving it in one
        // method and not the other breaks every read that follows.
        dest.writeByte((byte) (isActivated ? 1 : 0));
        dest.writeString(promoCode);
        dest.writeString(validity);
        dest.writeString(disclaimer);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RewardItemModel> CREATOR = new Creator<RewardItemModel>() {
        @Override
        public RewardItemModel createFromParcel(Parcel in) {
            return new RewardItemModel(in);
        }

        @Override
        public RewardItemModel[] newArray(int size) {
            return new RewardItemModel[size];
        }
    };
}
