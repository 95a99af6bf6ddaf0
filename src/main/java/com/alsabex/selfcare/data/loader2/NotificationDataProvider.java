/*
 * Loads up to 200 notifications, newest first, through the content resolver and wraps the cursor
 * for the loader. Any exception yields an empty wrapper instead.
 */
package com.alsabex.selfcare.data.loader2;

import android.content.Context;
import android.database.Cursor;

import com.alsabex.database.common.data.DataSource;
import com.alsabex.database.common.entity.EntityContract;
import com.alsabex.database.common.loader.LoaderFactory;
import com.alsabex.database.common.loader.LoaderParams;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.data.adapter.SelfcareCursor;
import com.alsabex.selfcare.data.model.notification.NotificationEntity;

public final class NotificationDataProvider implements LoaderFactory {

    @Override
    public final DataSource create(Context context, LoaderParams params) {
        return loadNotificationData();
    }

    private static SelfcareCursor loadNotificationData() {
        EntityContract<NotificationEntity> provider = NotificationEntity.MAPPER;
        Cursor cursor = null;
        try {
            cursor = AmApplication.getInstance().getContentResolver().query(provider.getUri(), provider.getProjection(), null, null, "date DESC LIMIT 200");
            if (cursor != null) {
                // getCount makes the cursor run its query now, so errors raised while reading rows
                // are caught here rather than later.
                cursor.getCount();
            }
        } catch (Exception e) {
            // Closes the partly used cursor, then falls back to a wrapper built without one.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return new SelfcareCursor(provider);
        }
        // A null cursor from the resolver also reaches this line and is passed in as-is.
        return new SelfcareCursor(provider, cursor);
    }
}
