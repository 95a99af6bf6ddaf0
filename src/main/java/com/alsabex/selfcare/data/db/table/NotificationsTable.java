/*
 * Describes the notifications table: its name, the type of each column, and the ALTER statements
 * that bring an older table up to a given version.
 */
package com.alsabex.selfcare.data.db.table;

import com.alsabex.database.common.db.table.BaseTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class NotificationsTable extends BaseTable {

    /**
     * Two numbered attribute slots, 1 and 2, each have type, start, end and color columns. Start
     * and end are INTEGER and the rest are TEXT. The columns added by upgrade steps 2 and 3 are
     * listed here as well.
     */
    @Override
    public final void defineColumns(Map<String, Type> columns) {
        columns.put("notification_id", Type.TEXT);
        columns.put("title", Type.TEXT);
        columns.put("anchor", Type.TEXT);
        columns.put("date", Type.TEXT);
        columns.put("read", Type.BOOLEAN);
        columns.put("type", Type.TEXT);
        columns.put("text", Type.TEXT);
        columns.put("attribute_type1", Type.TEXT);
        columns.put("attribute_start1", Type.INTEGER);
        columns.put("attribute_end1", Type.INTEGER);
        columns.put("attribute_color1", Type.TEXT);
        columns.put("attribute_type2", Type.TEXT);
        columns.put("attribute_start2", Type.INTEGER);
        columns.put("attribute_end2", Type.INTEGER);
        columns.put("attribute_color2", Type.TEXT);
        columns.put("image_preview_url", Type.TEXT);
        columns.put("image_url", Type.TEXT);
        columns.put("link", Type.TEXT);
    }

    /**
     * Returns upgrade ALTER statements, not index definitions. i is the old version and is
     * pre-incremented, so each version above i up to version adds its steps. Going from 1 to 3
     * yields both image columns and then link, going from 2 to 3 yields only link, and equal
     * versions yield an empty list.
     */
    @Override
    public final List<String> listIndexes(int i, int version) {
        List<String> indexes = new ArrayList<>();
        while (++i <= version) {
            switch (i) {
                case 2:
                    indexes.add("ALTER TABLE notifications ADD COLUMN image_preview_url TEXT");
                    indexes.add("ALTER TABLE notifications ADD COLUMN image_url TEXT");
                    break;

                case 3:
                    indexes.add("ALTER TABLE notifications ADD COLUMN link TEXT");
                    break;
            }
        }
        return indexes;
    }

    @Override
    public final String getTableName() {
        return "notifications";
    }
}
