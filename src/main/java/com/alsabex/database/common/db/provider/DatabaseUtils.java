/*
 * Helpers for starting transactions suited to the platform version and for opening a helper's
 * database with write-ahead logging.
 */
package com.alsabex.database.common.db.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.alsabex.database.common.log.Logger;

public final class DatabaseUtils {

  public static void beginTransactionSafely(SQLiteDatabase db) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      // Before API 16 the non-exclusive form is always used; from API 16 only when WAL is enabled,
      // otherwise an exclusive transaction.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || db.isWriteAheadLoggingEnabled()) {
        db.beginTransactionNonExclusive();
      } else {
        db.beginTransaction();
      }
    } else {
      db.beginTransaction();
    }
  }

  public static SQLiteDatabase openWalDatabase(SQLiteOpenHelper mOpenHelper) {
    SQLiteDatabase db;
    db = mOpenHelper.getWritableDatabase();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      db.enableWriteAheadLogging();
      try {
        Cursor cursor = null;
        try {
          // A checkpoint limit of one page makes SQLite copy the log into the database after
          // nearly every commit; failures here are only logged.
          cursor = db.rawQuery("PRAGMA wal_autocheckpoint=1", null);
        } finally {
          if (cursor != null && !cursor.isClosed()) {
            cursor.close();
          }
        }
      } catch (Exception e) {
        Logger.error("ProviderUtils", e.getMessage(), e);
      }
    }
    return db;
  }
}
