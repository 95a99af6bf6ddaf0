/*
 * Presents a database cursor as a positional data source, turning each row into an entity through
 * the supplied contract. Up to 50 built entities are kept in an LRU cache keyed by row position.
 * Every read first moves the cursor to the requested row, so all callers share one cursor
 * position. close releases both the cursor and the cache.
 */
package com.alsabex.database.common.data;

import android.database.Cursor;
import android.support.v4.util.LruCache;

import com.alsabex.database.common.entity.BaseEntity;
import com.alsabex.database.common.entity.EntityContract;
import com.alsabex.database.common.entity.Identifiable;

public abstract class CursorDataSource<T extends BaseEntity> implements DataSource {

    private EntityContract<T> factory;
    private Cursor cursor;
    private Exception error = null;

    // cache for each row so we don't have to construct a new T every time.
    private LruCache<Integer, T> cache = new LruCache<>(50);

    private CursorDataSource(Cursor cursor, EntityContract<T> factory) {
        this.cursor = cursor;
        this.factory = factory;
    }

    public CursorDataSource(Cursor cursor, EntityContract<T> factory, byte unused) {
        this(cursor, factory);
    }

    public T loadItem(int position) {
        // Returns null when the cursor is null, closed, or cannot reach the position. The cursor
        // is moved before the cache lookup, so a cache hit also leaves the cursor on that row.
        if (isCursorOpen() && cursor.moveToPosition(position)) {
            T entry = cache.get(position);
            if (entry == null) {
                entry = factory.fromCursor(cursor);
                cache.put(position, entry);
            }
            return entry;
        }
        return null;
    }

    @Override
    public final long getItemId(int position) {
        // The id is read from column 0, so the query must put the id first; -1 means the row could
        // not be reached.
        if (cursor.moveToPosition(position)) {
            return cursor.getLong(0);
        }
        return -1;
    }

    @Override
    public final int getCount() {
        if (isCursorOpen()) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public final Exception getException() {
        return error;
    }

    @Override
    public void close() {
        if (isCursorOpen()) {
            cursor.close();
        }
        cache.evictAll();
    }

    private boolean isCursorOpen() {
        return cursor != null && !cursor.isClosed();
    }



    @Override
    public Identifiable get(int position) {
        return loadItem(position);
    }
}
