/*
 * Opens a SQLite database built from the tables a subclass supplies, guarding against files that
 * cannot be opened or schemas that fail to build. Before the first open it probes any existing
 * file directly and deletes it if that fails. Opens then go through the platform helper, whose
 * callbacks mark an upgrade as in progress, so a failure during schema work deletes the file and
 * retries once.
 */
package com.alsabex.database.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alsabex.database.common.db.table.BaseTable;
import com.alsabex.database.common.log.Logger;

import java.io.File;
import java.util.Collection;

public abstract class DatabaseHelper extends SQLiteOpenHelper {
  private static final String LOG_TAG = "DatabaseHelperBase";
  /**
   * Passed to the platform helper as the schema version; onUpgrade and onDowngrade receive it as
   * newVersion.
   */
  private static final int DATABASE_VERSION = 3;

  protected final String name;
  protected final Context context;
  protected final int version;
  /**
   * Cleared before each open and set by onCreate and onUpgrade, so when an open throws it tells
   * whether the failure came from schema work.
   */
  private volatile boolean mUpgradeInProgress = false;
  private volatile boolean mCheckOnOpen = true;
  /**
   * Set on the first retry and never cleared, so each helper instance deletes and reopens the file
   * at most once.
   */
  private volatile boolean mRetrying = false;

  public DatabaseHelper(Context context, String database) {
    super(context, database, null, DATABASE_VERSION);
    this.context = context;
    this.version = DATABASE_VERSION;
    this.name = database;
  }

  @Override
  public synchronized SQLiteDatabase getWritableDatabase() {
    return openDatabase(true);
  }

  @Override
  public synchronized SQLiteDatabase getReadableDatabase() {
    return openDatabase(false);
  }

  private SQLiteDatabase openDatabase(boolean writable) {
    // Runs once per instance: the flag is cleared after the probe whether the file was missing,
    // opened fine or deleted.
    if (mCheckOnOpen) {
      File file = context.getDatabasePath(getDatabaseName());
      if (file.exists()) {
        SQLiteDatabase db = null;
        try {
          db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
          Logger.error(LOG_TAG, "checkOpenDatabase: openDatabase", e);
          deleteDatabase();
        } finally {
          try {
            if (db != null) {
              db.close();
            }
          } catch (Exception e) {
            Logger.error(LOG_TAG, "checkOpenDatabase: stop", e);
          }
        }
      }
      mCheckOnOpen = false;
    }
    try {
      mUpgradeInProgress = false;
      return writable ? super.getWritableDatabase() : super.getReadableDatabase();
    } catch (Exception e) {
      Logger.error(LOG_TAG, e.getMessage(), e);
      // A failure outside onCreate or onUpgrade, or a second failure after a retry, is rethrown
      // instead of deleting data.
      if (!mRetrying && mUpgradeInProgress) {
        mRetrying = true;
        deleteDatabase();
        return writable ? super.getWritableDatabase() : super.getReadableDatabase();
      } else {
        Logger.error(LOG_TAG, "Failed to retry to open DB");
        throw new RuntimeException("Failed to retry to open DB", e);
      }
    }
  }

  /**
   * Closes the helper's open connection first, then removes the file; returns false when there is
   * no context or the delete does not succeed.
   */
  private boolean deleteDatabase() {
    if (context == null) {
      return false;
    }
    boolean deleted = false;
    try {
      close();
    } catch (Exception e) {
      Logger.error(LOG_TAG, "deleteDb: stop", e);
    }
    File file = context.getDatabasePath(getDatabaseName());
    try {
      deleted |= file.delete();
    } catch (Exception e) {
      Logger.error(LOG_TAG, "deleteDb: delete", e);
    }
    return deleted;
  }

  @Override
  public synchronized void onCreate(SQLiteDatabase db) {
    Logger.debug(LOG_TAG, "onCreate: database name=" + getDatabaseName() + ", mDbVersion=" + version);
    mUpgradeInProgress = true;

    for (BaseTable table : getTables()) {
      String createSql = table.createSql();
      db.execSQL(createSql);
      Logger.debug(LOG_TAG, "onCreate: create, script=" + createSql);
      for (String createIndexSql : table.indexes) {
        db.execSQL(createIndexSql);
        Logger.debug(LOG_TAG, "onCreate: create index, script=" + createIndexSql);
      }
      for (String createSql2 : BaseTable.defaultIndexes()) {
        db.execSQL(createSql2);
        Logger.debug(LOG_TAG, "onCreate: init, script=" + createSql2);
      }
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    if (newVersion < oldVersion) {
      Logger.debug(LOG_TAG, "onUpgrade -> onDowngrade: oldVersion=" + oldVersion + ", newVersion=" + newVersion);
      onDowngrade(db, oldVersion, newVersion);
      return;
    }

    Logger.debug(LOG_TAG, "onUpgrade: oldVersion=" + oldVersion + ", newVersion=" + newVersion);
    mUpgradeInProgress = true;
    // Drop all tables when the upgrade crosses version 101, 102 or 103
    if ((oldVersion < 101 && newVersion >= 101)
        || (oldVersion < 102 && newVersion >= 102)
        || (oldVersion < 103 && newVersion >= 103)) {
      for (BaseTable table : getTables()) {
        String fullDrop = table.dropSql();
        db.execSQL(fullDrop);
        Logger.debug(LOG_TAG, "onUpgrade: drop everything, script=" + " table=" + table.dropSql());
      }
    }
    // Runs whether or not tables were dropped, so every table's creation and index scripts execute
    // again on each upgrade.
    onCreate(db);

    for (BaseTable table : getTables()) {
      // Scripts each table returns for the range from oldVersion to newVersion, run after onCreate
      // has executed the creation scripts.
      for (String script : table.listIndexes(oldVersion, newVersion)) {
        db.execSQL(script);
        Logger.debug(LOG_TAG, "onUpgrade: upgrade, script=" + script);
      }
    }
  }

  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Logger.debug(LOG_TAG, "onDowngrade: oldVersion=" + oldVersion + ", newVersion=" + newVersion);
    // A downgrade drops every table and rebuilds the schema, discarding all stored rows.
    for (BaseTable table : getTables()) {
      String script = table.dropSql();
      db.execSQL(script);
      Logger.debug(LOG_TAG, "onDowngrade: drop, script=" + " table=" + table.dropSql());
    }
    onCreate(db);
  }

  public abstract Collection<BaseTable> getTables();
}
