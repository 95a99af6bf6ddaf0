/*
 * Provider entry that binds the URI matcher to the "notifications" table name.
 */
package com.alsabex.selfcare.data.db.provider;

import com.alsabex.database.common.db.provider.EntityTable;

public final class NotificationsProviderEntry extends EntityTable {
    public NotificationsProviderEntry() {
        super("notifications");
    }
}
