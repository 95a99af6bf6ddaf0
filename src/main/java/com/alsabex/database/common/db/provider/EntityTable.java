/*
 * Binds a table name to insert and update calls, returning the new row id (or -1) and the affected
 * row count.
 */
package com.alsabex.database.common.db.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;


public abstract class EntityTable {
  /**
   * Null when the no-argument constructor is used; read directly by the provider classes in this
   * package.
   */
  String tableName;

  public EntityTable() {
  }

  public EntityTable(String name) {
    tableName = name;
  }

  public final long insert(SQLiteDatabase db, ContentValues values) {
    String tableName = this.tableName;
    return db.insert(tableName, null, values);
  }

  public final int update(SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
    String tableName = this.tableName;
    return db.update(tableName, values, selection, selectionArgs);
  }
}
