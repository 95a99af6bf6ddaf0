/*
 * Holds the immutable load parameters that travel between LoaderHelper and its loader inside a
 * Bundle, which is why the class implements Parcelable. forInitialLoad marks a load as initial
 * with sourceType 0. forRestart marks it as non-initial with sourceType 2. Both set cacheMode to
 * 20 and start with an empty extras Bundle.
 */
package com.alsabex.database.common.loader;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class LoaderParams implements Parcelable {

    public static LoaderParams forInitialLoad(String tag, String query) {
        return new LoaderParams(true, 0, tag, query);
    }

    public static LoaderParams forRestart(String tag, String query) {
        return new LoaderParams(false, 2, tag, query);
    }

    public final boolean initial;
    public final int cacheMode;
    public final int sourceType;
    public final Bundle extras;
    public final String query;
    public final String tag;

    /**
     * The no-argument form is non-initial, with zero cacheMode and sourceType, a null query and
     * tag, and empty extras.
     */
    public LoaderParams() {
        initial = false;
        cacheMode = 0;
        sourceType = 0;
        query = null;
        tag = null;
        extras = new Bundle();
    }

    private LoaderParams(
            boolean initial,
            int sourceType,
            String tag,
            String query) {
        this.initial = initial;
        this.cacheMode = 20 ;
        this.sourceType = sourceType;
        this.query = query;
        this.tag = tag;
        this.extras = new Bundle();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other misreads every later field.
     */
    public LoaderParams(Parcel in) {
        this.initial = in.readInt() == 1;
        this.cacheMode = in.readInt();
        this.sourceType = in.readInt();
        this.query = in.readString();
        this.tag = in.readString();
        this.extras = in.readBundle();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // initial is stored as 1 or 0, and any value other than 1 reads back as false.
        dest.writeInt(initial ? 1 : 0);
        dest.writeInt(cacheMode);
        dest.writeInt(sourceType);
        dest.writeString(query);
        dest.writeString(tag);
        dest.writeBundle(extras);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Creator<LoaderParams> CREATOR =
            new Creator<LoaderParams>() {
                @Override
                public final LoaderParams[] newArray(int size) {
                    return new LoaderParams[size];
                }

                @Override
                public final LoaderParams createFromParcel(Parcel in) {
                    return new LoaderParams(in);
                }
            };
}
