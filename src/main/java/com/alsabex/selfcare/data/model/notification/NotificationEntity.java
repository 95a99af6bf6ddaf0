/*
 * Persists ContactRecord notifications through a content provider. NotificationMapper, shared as
 * the static MAPPER, converts an entity to ContentValues for writes and rebuilds one from a cursor
 * row for reads; both directions are keyed to the nineteen columns in COLUMNS. A record's text
 * attributes are flattened into two fixed sets of columns, so only the first two survive storage.
 * Row ids live in two places: writes take the base entity id, while reads put the cursor id into
 * rowId.
 */
package com.alsabex.selfcare.data.model.notification;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.alsabex.api.model.account.ContactRecord;
import com.alsabex.api.model.account.SpanStyle;
import com.alsabex.api.util.ModelParser;
import com.alsabex.database.common.db.provider.ProviderApi;
import com.alsabex.database.common.entity.BaseEntity;
import com.alsabex.database.common.entity.DatabaseEntity;
import com.alsabex.database.common.entity.EntityContract;
import com.alsabex.selfcare.data.AmContentResolver;
import com.alsabex.selfcare.data.db.contract.NotificationsContract;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.util.GeneralUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class NotificationEntity extends BaseEntity {

    public static final EntityContract<NotificationEntity> MAPPER =
            new NotificationMapper(
            );

    public final ContactRecord notification;

    /**
     * Cursor row id for entities read back from the provider; -1 for entities built from a record
     * alone.
     */
    public final long rowId;

    public NotificationEntity(ContactRecord notification) {
        this(-1L, notification);
    }

    public NotificationEntity(long id, ContactRecord notification) {
        this.notification = notification;
        rowId = id;
    }

    static final class NotificationMapper implements EntityContract {

        /**
         * Order matters: fromCursor reads by position, so index 0 is _ID, 8 to 11 hold the first
         * attribute, 12 to 15 the second, and 16 to 18 the URLs and link.
         */
        private static final String[] COLUMNS = new String[]{
                BaseColumns._ID,
                "notification_id",
                "title",
                "anchor",
                "date",
                "type",
                "read",
                "text",
                "attribute_type1",
                "attribute_start1",
                "attribute_end1",
                "attribute_color1",
                "attribute_type2",
                "attribute_start2",
                "attribute_end2",
                "attribute_color2",
                "image_preview_url",
                "image_url",
                "link"
        };

        @Override
        public final ContentValues toContentValues(DatabaseEntity entity) {
            NotificationEntity wrapper = (NotificationEntity) entity;

            ContentValues values = new ContentValues();
            ContactRecord notification = wrapper.notification;
            // The row id comes from the base entity, not from rowId
            long id = wrapper.id;
            // Ids of zero or less are left out, so no _ID value is written and the row id is left
            // to the storage layer.
            if (id > 0) {
                values.put(BaseColumns._ID, id);
            }
            // Columns are filled from record fields with different names: notification_id gets
            // headline, title gets reference, anchor gets body and text gets category.
            values.put("notification_id", notification.headline);
            values.put("title", notification.reference);
            values.put("anchor", notification.body);
            // The date is written as text in the same pattern that fromCursor parses, so the two
            // patterns must change together.
            values.put("date",
                    ModelParser.formatDate(notification.createdDate, true, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
            // status must be non-null here, because toString is called on it.
            values.put("type", notification.status.toString());
            values.put("read", notification.isOpen);
            values.put("text", notification.category);
            values.put("image_preview_url", notification.url);
            values.put("image_url", notification.imageUrl);
            values.put("link", notification.footer);
            values.put("read", notification.isOpen);

            // At most two text attributes are stored
            List<SpanStyle> attributes = notification.attachments;
            if (!GeneralUtils.isListEmpty(attributes)) {
                int count = attributes.size();
                // Example: three attachments give a limit of 2, so the third is dropped; one
                // attachment fills only the *1 columns and leaves the *2 columns unset.
                int limit = Math.min(count, 2);
                for (int i = 0; i < limit; i++) {
                    SpanStyle attribute = attributes.get(i);
                    if (i == 0) {
                        values.put("attribute_type1", attribute.type);
                        values.put("attribute_start1", attribute.start);
                        values.put("attribute_end1", attribute.end);
                        values.put("attribute_color1", attribute.color);
                    } else {
                        values.put("attribute_type2", attribute.type);
                        values.put("attribute_start2", attribute.start);
                        values.put("attribute_end2", attribute.end);
                        values.put("attribute_color2", attribute.color);
                    }
                }
            }

            return values;
        }

        @Override
        public final Uri getUri() {
            return NotificationsContract.contentUri;
        }

        @Override
        public final ProviderApi getProviderApi() {
            // A new resolver is created on every call.
            return new AmContentResolver();
        }

        @Override
        public final List<NotificationEntity> getEntities() {
            // Returns a fresh empty list each time.
            return new ArrayList<>();
        }

        @Override
        public final String[] getProjection() {
            return COLUMNS;
        }

        @Override
        public final DatabaseEntity fromCursor(Cursor cursor) {
            long rowId = cursor.getLong(0);
            String notificationId = cursor.getString(1);
            String title = cursor.getString(2);
            String anchor = cursor.getString(3);
            String date = cursor.getString(4);
            // The read flag is stored as an integer; only 1 counts as read.
            boolean isRead = (cursor.getInt(6) == 1);
            String type = cursor.getString(5);
            String text = cursor.getString(7);
            String urlPreview = cursor.getString(16);
            String urlOpen = cursor.getString(17);
            String link = cursor.getString(18);
            Date notificationDate = ModelParser.parseDate(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            AppLogger.logDebug("NotificationEntity", "Notification Id :" + notificationId + " description: " + text);
            List<SpanStyle> attributes = new ArrayList<>();
            String color1;
            String type1 = cursor.getString(8);
            // An attribute is rebuilt only when its type column is non-empty, so a stored
            // attribute with an empty type is lost on read.
            if (!TextUtils.isEmpty(type1)) {
                int start = cursor.getInt(9);
                int end = cursor.getInt(10);
                color1 = cursor.getString(11);
                SpanStyle attribute = new SpanStyle(type1, start, end, color1);
                attributes.add(attribute);
            }
            String color2;
            String type2 = cursor.getString(12);
            if (!TextUtils.isEmpty(type2)) {
                int start = cursor.getInt(13);
                int end = cursor.getInt(14);
                color2 = cursor.getString(15);
                SpanStyle attribute = new SpanStyle(type2, start, end, color2);
                attributes.add(attribute);
            }

            ContactRecord notification =
                    new ContactRecord(notificationId, title, anchor,
                            notificationDate, isRead, type, text, attributes, urlPreview,
                            urlOpen, link);

            // Each call returns a new entity and does not move the cursor.
            return new NotificationEntity(rowId, notification);
        }
    }
}
