/*
 * Builds the SQL that creates and drops one table: an _id integer primary key followed by the
 * columns a subclass adds in defineColumns. The index hooks return empty lists unless overridden.
 */
package com.alsabex.database.common.db.table;

import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseTable implements BaseColumns {

    private Map<String, Type> columns = new HashMap();
    public List<String> indexes = new ArrayList<>();

    public BaseTable() {
        // The abstract method runs from this constructor, before the subclass's own field
        // initializers, so defineColumns must not read subclass instance fields.
        defineColumns(columns);
    }

    public abstract String getTableName();

    public abstract void defineColumns(final Map<String, Type> columns);

    public List<String> listIndexes(final int version, final int oldVersion) {
        return Collections.emptyList();
    }

    public static List<String> defaultIndexes() {
        return Collections.emptyList();
    }

    public final String dropSql() {
        return "DROP TABLE IF EXISTS " + getTableName();
    }

    public final String createSql() {
        StringBuilder statement = new StringBuilder();
        statement.append("CREATE TABLE IF NOT EXISTS ").append(getTableName()).append(" (");
        statement.append(BaseColumns._ID).append(" ").append(Type.INTEGER).append(" PRIMARY KEY");
        // HashMap iteration decides column order, which need not match the order defineColumns
        // used. For a table notes with one column title of type TEXT, the result is CREATE TABLE
        // IF NOT EXISTS notes (_id INTEGER PRIMARY KEY, title TEXT); each type is written by its
        // enum name.
        for (Map.Entry<String, Type> column : columns.entrySet()) {
            statement.append(", ").append(column.getKey()).append(' ').append(column.getValue());
        }

        String referencesStatement = "";
        if (!TextUtils.isEmpty(referencesStatement)) statement.append(", ").append(referencesStatement);
        statement.append(")");
        return statement.toString();
    }

    @Override
    public String toString() {
        return createSql() + "\n\n";
    }

    public enum Type {INTEGER, TEXT, BOOLEAN, LONG, FLOAT, DOUBLE}
}
