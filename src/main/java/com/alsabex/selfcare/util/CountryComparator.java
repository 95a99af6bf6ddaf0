/*
 * Orders ParcelableEntry country items alphabetically by country name, for sorting with a raw
 * Comparator.
 */
package com.alsabex.selfcare.util;

import com.alsabex.api.model.account.CountryInfo;
import com.alsabex.selfcare.data.model.ParcelableEntry;

import java.util.Comparator;

public final class CountryComparator
    implements Comparator {

    /**
     * Both arguments must be ParcelableEntry instances, or the cast throws ClassCastException.
     * String.compareTo is case-sensitive, so an uppercase Z sorts before a lowercase a.
     */
    @Override
    public final int compare(Object pojo, Object pojo1)
    {
        CountryInfo first = (ParcelableEntry) pojo;
        CountryInfo second = (ParcelableEntry) pojo1;
        return first.countryName.compareTo(second.countryName);
    }
}
