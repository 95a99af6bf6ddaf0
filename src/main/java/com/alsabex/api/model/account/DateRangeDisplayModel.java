/*
 * Moves a start-to-end range and the server's ready-made display text between Android components
 * as a Parcelable. Both ends stay strings as they were received, so no date parsing happens here,
 * and CREATOR rebuilds an instance through the parcel constructor.
 */
package com.alsabex.api.model.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A date or time range as the server displays it: start, end, the text to show, and whether the
 * full date is shown.
 */
public final class DateRangeDisplayModel implements Parcelable {

    public final String start;
    public final String end;
    public final String display;
    public final boolean isShowFullDate;

    public DateRangeDisplayModel(String start, String end, String display, boolean isShowFullDate) {
        this.start = start;
        this.end = end;
        this.display = display;
        this.isShowFullDate = isShowFullDate;
    }

    /**
     * Read order must match writeToParcel exactly.
     */
    protected DateRangeDisplayModel(Parcel in) {
        start = in.readString();
        end = in.readString();
        display = in.readString();
        // Any non-zero byte reads as true, and writeToParcel only writes 1 or 0.
        isShowFullDate = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(start);
        dest.writeString(end);
        dest.writeString(display);
        // This is written last, so the constructor above must read it last; a new field has to go
        // at the same position in both methods.
        dest.writeByte((byte) (isShowFullDate ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DateRangeDisplayModel> CREATOR = new Creator<DateRangeDisplayModel>() {
        @Override
        public DateRangeDisplayModel createFromParcel(Parcel in) {
            return new DateRangeDisplayModel(in);
        }

        @Override
        public DateRangeDisplayModel[] newArray(int size) {
            return new DateRangeDisplayModel[size];
        }
    };
}
