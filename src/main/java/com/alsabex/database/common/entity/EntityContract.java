package com.alsabex.database.common.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.alsabex.database.common.db.provider.ProviderApi;

import java.util.List;

/**
 * This interface describes how an entity is read from and written to a provider.
 */
public interface EntityContract<T extends DatabaseEntity> {

  /**
   * Contract for mapping one entity type to provider rows, columns and values.
   */
  List<T> getEntities();

  String[] getProjection();

  Uri getUri();

  ContentValues toContentValues(T e);

  /**
   * Builds one entity from the cursor's current row.
   */
  T fromCursor(Cursor c);

  ProviderApi getProviderApi();
}
