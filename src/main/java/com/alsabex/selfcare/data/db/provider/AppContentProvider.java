/*
 * Content provider backed by SelfcareDatabase. createHelper builds the database, and a static URI
 * matcher maps the "notifications" path under the provider authority to its table entry.
 */
package com.alsabex.selfcare.data.db.provider;

import android.content.Context;
import android.net.Uri;

import com.alsabex.database.common.db.DatabaseHelper;
import com.alsabex.database.common.db.provider.DatabaseProvider;
import com.alsabex.database.common.db.provider.EntityUriMatcher;
import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.data.db.SelfcareDatabase;

public class AppContentProvider extends DatabaseProvider {
    public static final Uri baseUri = Uri.parse("content://com.alsabex.discover.provider/");

    /**
     * Always false, because the trailing && false overrides ServerConfig.loggingEnabled.
     */
    private static final boolean debugEnabled = ServerConfig.loggingEnabled && false;

    private static final EntityUriMatcher uriMatcher;

    @Override
    public final EntityUriMatcher getUriMatcher() {
        return uriMatcher;
    }

    @Override
    public final DatabaseHelper createHelper(Context context) {
        return new SelfcareDatabase(context);
    }

    static {
        // Built once at class load and returned to the base class by getUriMatcher. The authority
        // registered here is the same one used in baseUri.
        uriMatcher = new EntityUriMatcher();
        // notifications
        uriMatcher.addEntity("com.alsabex.discover.provider", "notifications", new NotificationsProviderEntry());
    }
}
