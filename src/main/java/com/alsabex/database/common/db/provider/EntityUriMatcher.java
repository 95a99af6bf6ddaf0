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
   * Every path is registered with its own code and stored under that key, so the entity added
   * for a path is returned for a uri matching it.
   */
  public final void addEntity(String authority, String path, EntityTable entity) {
    int code = entities.size();
    super.addURI(authority, path, code);
    entities.append(code, entity);
  }

  public final EntityTable getEntity(Uri uri) {
    // An unmatched uri gives NO_MATCH, which has no entry, so the result is null.
    int code = super.match(uri);
    return entities.get(code);
  }
}
