package com.alsabex.api.model.account;

import android.os.Parcel;

/**
 * A country of the country lists: its dialling prefix, name and ISO code, with the lower-case
 * keys the lists sort and search by.
 */
public class CountryInfo {
    public final int countryCode;
    public final String countryName;
    public final String countryIso;
    public final String sortName;
    public final String searchName;
    public final String searchCode;

    public CountryInfo(int countryCode, String countryName, String countryIso) {
        this.countryCode = countryCode;
        this.countryName = countryName;
        this.countryIso = countryIso;
        this.sortName = countryName == null ? "" : countryName.toLowerCase();
        this.searchName = sortName;
        this.searchCode = countryIso == null ? "" : countryIso.toLowerCase();
    }

    /**
     * Writes the prefix, then the name and the code, in the order the subclasses read them back.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(countryCode);
        dest.writeString(countryName);
        dest.writeString(countryIso);
    }
}
