package com.alsabex.selfcare.util;

/**
 * Names of the discover feed's filter sections. A section's name is also the request parameter that
 * carries the option chosen in it.
 */
public final class DiscoverFilterKeys {

    private static final String CATEGORIES = "category";
    private static final String DATES = "dates";

    private DiscoverFilterKeys() {
    }

    public static String categoriesKey() {
        return CATEGORIES;
    }

    public static String datesKey() {
        return DATES;
    }
}
