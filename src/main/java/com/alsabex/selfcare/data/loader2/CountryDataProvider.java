/*
 * Loader factory that serves the country list, filtered when a search query is given. The list is
 * built lazily on the first create call and cached in the countries field, and subclasses can fill
 * that field differently by overriding loadCountries. When logging is enabled, an OperationTimer
 * records how long building and searching take.
 */
package com.alsabex.selfcare.data.loader2;

import android.content.Context;
import android.text.TextUtils;

import com.alsabex.database.common.data.DataSource;
import com.alsabex.database.common.loader.LoaderFactory;
import com.alsabex.database.common.loader.LoaderParams;
import com.alsabex.discover.R;
import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.data.adapter.SelfcareDataList;
import com.alsabex.selfcare.data.model.ParcelableEntry;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.util.CountryComparator;
import com.alsabex.selfcare.util.OperationTimer;
import com.alsabex.selfcare.util.StringResourceLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CountryDataProvider implements LoaderFactory {
    private static final boolean debugEnabled = ServerConfig.loggingEnabled;

    /**
     * Cache reused by every create call on this instance. When there is no query, this same list
     * instance goes into the returned data list.
     */
    protected List<ParcelableEntry> countries;

    /**
     * Runs only while the cache is null. Each code in the country_codes array becomes one entry,
     * and the list is sorted with CountryComparator before it is stored, so later calls reuse it.
     */
    protected void loadCountries(Context context) {
        if (countries == null) {
            String[] allCodes = context.getResources().getStringArray(R.array.country_codes);
            List<ParcelableEntry> entries = new ArrayList<>();
            for (String code : allCodes) {
                entries.add(StringResourceLoader.loadStringResource(context, code));
            }
            Collections.sort(entries, new CountryComparator());
            countries = entries;
        }
    }

    @Override
    public final DataSource create(Context context, LoaderParams params) {
        OperationTimer timer = new OperationTimer("CountryItemsDataProvider");
        if (debugEnabled) {
            timer.start("doInBackground", "init countries");
        }
        loadCountries(context);

        // Logs the total time since the timer started and the time since the current lap began. It
        // then starts the next lap by resetting loopStartTime and incrementing loopCount.
        if (debugEnabled) {
            // log the elapsed time and start a new lap
            if (OperationTimer.DEBUG) {
                AppLogger.logDebug(timer.tag,
                        "doInBackground [timer -> loop " + timer.loopCount + ": total=" + (System.currentTimeMillis() - timer.startTime)
                        + ", loop=" + (System.currentTimeMillis() - timer.loopStartTime) + "] countries initialized");
            }
            timer.loopStartTime = System.currentTimeMillis();
            timer.loopCount += 1L;
        }

        // Null params or an empty query return the whole list. Otherwise the query is lowercased
        // and checked with case-sensitive contains against searchName and searchCode, so "AB"
        // becomes "ab" and matches only fields that contain "ab" exactly as stored.
        if (params != null && !TextUtils.isEmpty(params.query)) {
            String query = params.query.toLowerCase();

            List<ParcelableEntry> search = new ArrayList<>();
            for (ParcelableEntry entry : countries) {
                if (entry.searchName.contains(query) || entry.searchCode.contains(query)) {
                    search.add(entry);
                }
            }
            if (debugEnabled) {
                timer.stop("doInBackground", "finished search, query=" + query + ", count=" + search.size());
            }
            return new SelfcareDataList(search);
        }
        if (debugEnabled) {
            timer.stop("doInBackground", "finished, count=" + countries.size());
        }
        return new SelfcareDataList(countries);
    }
}
