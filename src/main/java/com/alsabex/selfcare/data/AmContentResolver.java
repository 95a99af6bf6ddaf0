/*
 * Implements ProviderApi by passing each call to the application context's ContentResolver,
 * fetched afresh on every call. Queries, updates, deletes and batches all go through that resolver
 * to whichever provider the URI or authority names.
 */
package com.alsabex.selfcare.data;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.alsabex.database.common.db.provider.ProviderApi;
import com.alsabex.selfcare.AmApplication;

import java.util.ArrayList;

public final class AmContentResolver implements ProviderApi {


    @Override
    public final int update2(Uri insertUri, ContentValues values,
                            String selection, String[] selectionArgs) {
        ContentResolver contentResolver = AmApplication.getAppContext().getContentResolver();
        // Returns the count of rows the provider reports as changed.
        return contentResolver.update(insertUri, values, selection, selectionArgs);
    }

    @Override
    public final Cursor query2(Uri queryUri, String[] projection, String selection,
                              String[] selectionArgs, String sortOrder) {
        ContentResolver contentResolver = AmApplication.getAppContext().getContentResolver();
        // ContentResolver.query may return null, and the caller owns any Cursor returned and must
        // close it.
        return contentResolver.query(queryUri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public final int countRows(Uri deleteUri) {
        Context applicationContext = AmApplication.getAppContext();
        ContentResolver contentResolver = applicationContext.getContentResolver();
        // Deletes every row the URI selects, since selection and args are null, and returns how
        // many were removed.
        return contentResolver.delete(deleteUri, null, null);

    }

    @Override
    public final ContentProviderResult[] applyBatch2(ArrayList<ContentProviderOperation> contentProviderOperations) throws RemoteException, OperationApplicationException {
        // Every operation is handed to the provider registered for this fixed authority, so their
        // URIs must belong to it.
        return AmApplication.getAppContext().getContentResolver().applyBatch("com.alsabex.discover.provider", contentProviderOperations);
    }
}
