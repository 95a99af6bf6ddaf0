/*
 * Names the app's SQLite database "selfcare.db" and hands the helper base class its table set,
 * which a static block builds once and every instance shares.
 */
package com.alsabex.selfcare.data.db;

import android.content.Context;

import com.alsabex.database.common.db.DatabaseHelper;
import com.alsabex.database.common.db.table.BaseTable;
import com.alsabex.selfcare.data.db.table.NotificationsTable;

import java.util.Collection;
import java.util.HashSet;

public final class SelfcareDatabase extends DatabaseHelper {
    public static final Collection<BaseTable> tables = new HashSet<>();

    static {
        tables.add(new NotificationsTable());
    }

    public SelfcareDatabase(Context context) {
        super(context, "selfcare.db");
    }

    @Override
    public final Collection<BaseTable> getTables() {
        return tables;
    }
}
