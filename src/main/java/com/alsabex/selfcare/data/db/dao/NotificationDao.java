/*
 * Reads and updates stored notifications through the entity DAO base class, filtering on the read
 * flag, the type column and notification_id. A row counts as unread when its read column equals 0,
 * and the mark-read methods write true so the row drops out of those filters. Id lists come back
 * as comma-joined strings, and the latest anchor is found by sorting on the text date column.
 */
package com.alsabex.selfcare.data.db.dao;

import android.content.ContentValues;
import android.text.TextUtils;

import com.alsabex.api.model.account.NotificationType;
import com.alsabex.database.common.db.dao.EntityDao;
import com.alsabex.database.common.entity.EntityContract;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.data.model.notification.NotificationEntity;
import com.alsabex.selfcare.logging.AppLogger;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NotificationDao extends EntityDao<NotificationEntity> {
    private static final String TAG = "com.alsabex.selfcare.data.db.b.a";

    public NotificationDao(EntityContract<NotificationEntity> store) {
        super(store);
    }

    /**
     * Counts rows whose read column holds 0, meaning rows not yet marked read.
     */
    public final int getUnreadCount() {
        int unreadCount = countWhere("read=?", new String[]{String.valueOf(0)});
        AppLogger.logDebug(TAG, "getUnreadNotificationsCount -- > unreadCount: " + unreadCount);
        return unreadCount;
    }

    /**
     * Returns unread rows of either port-in type, newest first. Both types sit in one OR group so
     * the read filter applies to each of them.
     */
    public final List<NotificationEntity> getUnreadPortInNotifications() {
        String[] selectionArgs = new String[3];
        selectionArgs[0] = String.valueOf(0);
        selectionArgs[1] = String.valueOf(NotificationType.port_in_failure);
        selectionArgs[2] = String.valueOf(NotificationType.port_in_success);
        return EntityDao.queryAll(store, "read=? AND (type=? OR type=?)", selectionArgs, "date DESC");
    }

    @Override
    public final int count() {
        // The super call deletes every stored notification; the inbox's unread state is then
        // cleared before the number of deleted rows is returned.
        int notificationCount = super.count();
        // The view is fetched twice from the controller service, and refresh runs before clear.
        // Neither call changes the value that super.count() returned.
        AmApplication.getControllerService().getControllers().getSubscriptionListView().refresh();
        AmApplication.getControllerService().getControllers().getSubscriptionListView().clear();
        return notificationCount;
    }

    /**
     * Joins the notification_id of every unread row with commas, so ids a, b and c give "a,b,c",
     * and returns an empty string when nothing is unread. The order is the returned set's
     * iteration order, and a duplicate id appears once.
     */
    public final String getUnreadIds() {
        String[] selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(0);
        Set<String> set = queryColumn(getProvider(), getUri(), "notification_id", "read=?", selectionArgs, null);
        StringBuilder buffer = new StringBuilder();
        if (!set.isEmpty()) {
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                String id = iterator.next();
                if (TextUtils.isEmpty(buffer)) {
                    buffer.append(id);
                } else {
                    buffer.append(",");
                    buffer.append(id);
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Uses the same comma-joined form as getUnreadIds but limits it to unread port-in rows. The
     * query asks for a date sort, but the output follows the set's iteration order.
     */
    public final String getUnreadPortInIds() {
        String[] selectionArgs = new String[3];
        selectionArgs[0] = String.valueOf(0);
        selectionArgs[1] = String.valueOf(NotificationType.port_in_failure);
        selectionArgs[2] = String.valueOf(NotificationType.port_in_success);
        Set<String> set = queryColumn(getProvider(), getUri(), "notification_id", "read=? AND (type=? OR type=?)", selectionArgs, "date DESC");
        StringBuilder builder = new StringBuilder();
        if (!set.isEmpty()) {
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                String id = (String) iterator.next();
                if (TextUtils.isEmpty(builder)) {
                    builder.append(id);
                } else {
                    builder.append(",");
                    builder.append(id);
                }
            }
        }
        return builder.toString();
    }

    /**
     * Sets read to true on every row still at 0 and reports whether any row changed. False means
     * nothing was unread.
     */
    public final boolean markAllRead() {
        ContentValues values = new ContentValues();
        values.put("read", true);
        return update(values, "read=?", new String[]{String.valueOf(0)}) != 0;
    }

    /**
     * Unlike markAllRead, this also matches port-in rows that are already read, so it returns true
     * whenever any port-in notification exists.
     */
    public final boolean markPortInNotificationsRead() {
        ContentValues values = new ContentValues();
        values.put("read", true);
        return update(values, "type=? OR type=?", new String[]{String.valueOf(NotificationType.port_in_failure), String.valueOf(NotificationType.port_in_success)}) != 0;
    }

    /**
     * The limit is appended to the sort clause so only the newest row's anchor is fetched. Because
     * date is a TEXT column, rows are ordered by string comparison. Returns null when no row
     * exists.
     */
    public final String getLatestAnchor() {
        Set<String> set = queryColumn(getProvider(), getUri(), "anchor", null, null, "date DESC limit 1");
        if (!set.isEmpty()) {
            return (String) set.iterator().next();
        }
        return null;
    }

    public final boolean hasNotification(String id) {
        // True when at least one row has this id.
        return countWhere("notification_id=?", new String[]{String.valueOf(id)}) > 0;
    }
}
