/*
 * Serves content provider requests from one SQLite database opened in write-ahead-log mode through
 * a helper the subclass creates. Each request opens a session that resolves the URI to a table
 * through the subclass's matcher, counts itself in a shared counter and reuses the cached
 * connection, reopening it if closed. Writes run in a transaction that commits unless an exception
 * escapes, and the session is closed in a finally block. If the database cannot be opened,
 * requests return null, 0 or all-zero batch results instead of throwing.
 */
package com.alsabex.database.common.db.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;

import com.alsabex.database.common.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class DatabaseProvider extends ContentProvider {
  private SQLiteOpenHelper mOpenHelper;
  private SQLiteDatabase mDatabase;
  /**
   * Number of sessions currently open across all instances, guarded by sCountLock; incremented in
   * openSession and decremented in closeSession.
   */
  private static volatile int sOpenCount;
  private static volatile AtomicInteger sSessionIds = new AtomicInteger();
  private static volatile Object sSessionLock = new Object();
  private static volatile Object sCountLock = new Object();

  @Override
  public boolean onCreate() {
    mOpenHelper = createHelper(getContext());
    return true;
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();

    if (mDatabase != null && mDatabase.isOpen()) {
      mDatabase.close();
    }
  }

  private ProviderSession openSession(Uri uri) {
    synchronized (sSessionLock) {
      // Ids come from incrementAndGet starting at 1, so they are positive and closeSession
      // decrements the counter for them.
      int sessionId = sSessionIds.incrementAndGet();
      EntityTable entity = null;
      if (uri != null) {
        // An unmatched URI throws here, before the counter is incremented, so no closeSession is
        // needed on that path.
        entity = findEntity(uri);
      }
      synchronized (sCountLock) {
        ++sOpenCount;
      }
      try {
        if (mDatabase == null || !mDatabase.isOpen()) {
          mDatabase = DatabaseUtils.openWalDatabase(mOpenHelper);
        }
        return new ProviderSession(sessionId, entity, mDatabase);
      } catch (Exception ex) {
        return new ProviderSession(sessionId, null, null);
      }
    }
  }

  private static void closeSession(ProviderSession session) {
    synchronized (sCountLock) {
      if (session != null && session.id > 0) {
        --sOpenCount;
      }
    }
  }

  private EntityTable findEntity(Uri uri) {
    EntityTable entity = getUriMatcher().getEntity(uri);
    if (entity == null) {
      throw new IllegalArgumentException(String.format("Can't match '%s' uri", uri));
    }
    return entity;
  }

  @Override
  public String getType(Uri uri) {
    EntityTable entity = getUriMatcher().getEntity(uri);
    if (entity != null) {
      // For a table named notes this gives vnd.android.cursor.item/notes.
      return "vnd.android.cursor.item/" + entity.tableName;
    }
    throw new IllegalArgumentException(String.format("Can't match '%s' uri", uri));
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CancellationSignal cancellationSignal) {
    ProviderSession session = openSession(uri);
    if (session.database == null) {
      closeSession(session);
      return null;
    }

    Cursor cursor;
    try {
      EntityTable entity = session.entity;
      SQLiteDatabase db = session.database;
      // Read from the URI, so a URI ending in ?LIMIT=10 passes "10" to the query; without the
      // parameter it is null and no limit applies.
      String limit = uri.getQueryParameter("LIMIT");
      // The cancellation signal is passed only on API 16 and later; older platforms run the query
      // without it.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        cursor = db.query(false, entity.tableName, projection, selection, selectionArgs, null, null, sortOrder, limit, cancellationSignal);
      } else {
        cursor = db.query(false, entity.tableName, projection, selection, selectionArgs, null, null, sortOrder, limit);
      }
    } finally {
      // The cursor is returned after the session closes; the cached connection itself stays open
      // for it.
      closeSession(session);
    }
    return cursor;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    ProviderSession session = openSession(uri);
    if (session.database == null) {
      closeSession(session);
      return null;
    }

    try {
      EntityTable entity = session.entity;
      SQLiteDatabase db = session.database;
      String limit = uri.getQueryParameter("LIMIT");
      return db.query(entity.tableName, projection, selection, selectionArgs, null, null, sortOrder, limit);
    } finally {
      closeSession(session);
    }
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    ProviderSession session = openSession(uri);
    if (session.database == null) {
      closeSession(session);
      return null;
    }

    DatabaseUtils.beginTransactionSafely(session.database);
    try {
      long id = session.entity.insert(session.database, values);
      // Marked successful before checking the id, so an insert that returns -1 still commits and
      // the method returns null.
      session.database.setTransactionSuccessful();
      if (id != -1) return Uri.withAppendedPath(uri, String.valueOf(id));
    } finally {
      closeSession(session);
      // Rolls back if setTransactionSuccessful was not reached, such as when insert throws.
      session.database.endTransaction();
    }
    return null;
  }

  @Override
  public int bulkInsert(Uri uri, ContentValues[] values) {
    ProviderSession session = openSession(uri);
    if (session.database == null) {
      closeSession(session);
      return 0;
    }

    int result = 0;
    DatabaseUtils.beginTransactionSafely(session.database);
    try {
      EntityTable entity = session.entity;
      SQLiteDatabase db = session.database;
      for (ContentValues value : values) {
        long id = entity.insert(db, value);
        // Counts only rows that got a row id; failed rows are skipped and the rest still commit
        // together.
        if (id != -1) result++;
      }
      session.database.setTransactionSuccessful();
    } finally {
      closeSession(session);
      session.database.endTransaction();
    }
    return result;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    ProviderSession session = openSession(uri);
    if (session.database == null) {
      closeSession(session);
      return 0;
    }

    DatabaseUtils.beginTransactionSafely(session.database);
    try {
      int result;
      EntityTable entity = session.entity;
      SQLiteDatabase db = session.database;
      String tableName = entity.tableName;
      result = db.delete(tableName, selection, selectionArgs);
      session.database.setTransactionSuccessful();
      return result;
    } finally {
      closeSession(session);
      session.database.endTransaction();
    }
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    ProviderSession session = openSession(uri);
    if (session.database == null) {
      closeSession(session);
      return 0;
    }

    try {
      DatabaseUtils.beginTransactionSafely(session.database);
      try {
        int result = session.entity.update(session.database, values, selection, selectionArgs);
        session.database.setTransactionSuccessful();
        return result;
      } finally {
        session.database.endTransaction();
      }
    } catch (IllegalStateException ex) {
      return -1;
    } finally {
      closeSession(session);
    }
  }

  @Override
  public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
    ContentProviderResult[] results = new ContentProviderResult[operations.size()];

    // No URI here, so the session has no entity; each operation's URI is matched separately in the
    // loop.
    ProviderSession session = openSession((Uri) null);
    if (session.database == null) {
      for (int i = 0; i < results.length; i++) {
        results[i] = new ContentProviderResult(0);
      }
      closeSession(session);
      return results;
    }

    DatabaseUtils.beginTransactionSafely(session.database);
    try {
      for (int i = 0; i < operations.size(); i++) {
        ContentProviderOperation operation = operations.get(i);
        // An unmatched URI throws IllegalArgumentException inside the transaction, which then ends
        // without success and rolls back all earlier operations.
        EntityTable entity = findEntity(operation.getUri());

        // Entities of this type are not applied as given: their result slot stays null and update
        // runs with null values and selection.
        if (entity instanceof ReadOnlyEntity) {
          results[i] = null;
          operation.getUri();
          entity.update(session.database, null, null, null);
        } else {
          // apply calls back into this provider's insert, update or delete, each of which opens
          // its own session and a transaction nested in this one.
          results[i] = operations.get(i).apply(this, results, i);
        }
      }
      session.database.setTransactionSuccessful();
    } finally {
      closeSession(session);
      session.database.endTransaction();
    }
    return results;
  }

  public abstract EntityUriMatcher getUriMatcher();

  public abstract DatabaseHelper createHelper(Context context);

  /**
   * Per-request state: an id for counting, the matched table (null for batches or failed opens)
   * and the shared connection (null if opening failed).
   */
  public static final class ProviderSession {
    final int id;
    public final EntityTable entity;
    public final SQLiteDatabase database;

    private ProviderSession(int id, EntityTable entity, SQLiteDatabase database) {
      this.id = id;
      this.entity = entity;
      this.database = database;
    }
  }
}
