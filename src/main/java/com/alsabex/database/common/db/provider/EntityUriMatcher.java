package com.alsabex.database.common.db.provider;

import android.content.UriMatcher;
import android.net.Uri;
import android.util.SparseArray;

/**
 * Maps uris to tables.
 */
public final class EntityUriMatcher extends UriMatcher {
  private SparseArray<EntityTable> entities = new SparseArray<>();

  public EntityUriMatcher() {
    super(UriMatcher.NO_MATCH);
  }

  /**
   * Every path is registered with code 1 and stored under key 1, so the last entity added is
   * returned for any matching uri.
   */
  public final void addEntity(String authority, String path, EntityTable entity) {
    super.addURI(authority, path, 1);
    entities.append(1, entity);
  }

  public final EntityTable getEntity(Uri uri) {
    // An unmatched uri gives NO_MATCH, which has no entry, so the result is null.
    int code = super.match(uri);
    return entities.get(code);
  }
}
