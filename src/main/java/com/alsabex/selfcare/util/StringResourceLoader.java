/*
 * Turns a country key into a ParcelableEntry by looking up a string resource and an integer
 * resource that share the key as their name in the app's own package.
 */
package com.alsabex.selfcare.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.alsabex.selfcare.data.model.ParcelableEntry;

public final class StringResourceLoader {

    /**
     * Returns null for a null or empty key, when either resource is missing, or when the integer
     * value is 0. Otherwise the entry holds the integer, the label and the key.
     */
    public static ParcelableEntry loadStringResource(final Context context, final String countryKey) {
        if (TextUtils.isEmpty(countryKey)) {
            return null;
        }
        final Resources resources = context.getResources();
        final String pkg = context.getPackageName();
        // A name with no matching resource gives identifier 0, and then null is returned.
        final int labelId = resources.getIdentifier(countryKey, "string", pkg);
        final int integerId = resources.getIdentifier(countryKey, "integer", pkg);
        if (labelId == 0 || integerId == 0) {
            return null;
        }
        final String label = resources.getString(labelId);
        final Integer resId = resources.getInteger(integerId);
        if (label == null || resId == 0) {
            return null;
        }
        return new ParcelableEntry(resId, label, countryKey);
    }

}
