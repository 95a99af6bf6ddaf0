/*
 * Declares four provider-style operations: row counting, update, query and batch apply, the last
 * able to throw RemoteException or OperationApplicationException.
 */
package com.alsabex.database.common.db.provider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import java.util.ArrayList;

public interface ProviderApi {

  /**
   * Returns a row count for the data the URI addresses.
   */
  int countRows(Uri uri);

  int update2(Uri uri, ContentValues values, String where, String[] selectionArgs);

  Cursor query2(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

  ContentProviderResult[] applyBatch2(ArrayList<ContentProviderOperation> operations)
      throws RemoteException, OperationApplicationException;
}
