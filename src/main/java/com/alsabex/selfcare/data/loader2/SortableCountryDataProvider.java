/*
 * Country provider fed by a CountryInfo list the caller supplies, instead of the resource array,
 * and sorted by sortName when requested. The caller sets the source with setSourceCountries. The
 * list is rebuilt only while GeneralUtils.isListEmpty reports the cache empty.
 */
package com.alsabex.selfcare.data.loader2;

import android.content.Context;

import com.alsabex.api.model.account.CountryInfo;
import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.data.model.ParcelableEntry;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.util.GeneralUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortableCountryDataProvider extends CountryDataProvider {

    private static final String TAG = "b";
    private static final boolean debugEnabled2 = ServerConfig.loggingEnabled;

    private boolean sortByName;
    private List<CountryInfo> sourceCountries;

    public SortableCountryDataProvider(boolean sortByName) {
        this.sortByName = sortByName;
        this.sourceCountries = null;
    }

    @Override
    protected final void loadCountries(Context context) {
        // The check is emptiness, not the base class's null check. With no source set, the cache
        // is left as a new empty list.
        if (GeneralUtils.isListEmpty(countries)) {
            if (debugEnabled2) AppLogger.logDebug(TAG, "countries initialized");

            countries = new ArrayList<>();
            if (sourceCountries != null) {
                for (CountryInfo country : sourceCountries) {
                    countries.add(new ParcelableEntry(country));
                }
                if (sortByName) {
                    Collections.sort(countries, new Comparator<ParcelableEntry>() {
                        @Override
                        public final int compare(ParcelableEntry lhs, ParcelableEntry rhs) {
                            return lhs.sortName.compareTo(rhs.sortName);
                        }
                    });
                }
            }

        }
    }

    /**
     * Stores only the new source and sort flag. A non-empty cached list is kept, so the new source
     * is used only when the list is next rebuilt.
     */
    public final void setSourceCountries(List<CountryInfo> sourceCountries, boolean sortByName) {
        this.sourceCountries = sourceCountries;
        this.sortByName = sortByName;
    }
}
