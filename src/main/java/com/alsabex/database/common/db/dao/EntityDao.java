/*
 * Reads and writes rows of one entity type through a ProviderApi taken from an EntityContract,
 * which also supplies the content Uri, the projection and the cursor-to-entity mapping. Instance
 * methods pass the contract's Uri to the provider. The static helpers open a cursor, walk it, and
 * close it in a finally block even when reading throws. applyBatch sends wrapped operations in one
 * provider call and copies new row ids back into the entities of EntityOperation wrappers,
 * matching results to wrappers by position.
 */
package com.alsabex.database.common.db.dao;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.alsabex.database.common.db.provider.ProviderApi;
import com.alsabex.database.common.entity.BaseEntity;
import com.alsabex.database.common.entity.EntityContract;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class EntityDao<T extends BaseEntity> {

    protected final ProviderApi getProvider() {
        return store.getProviderApi();
    }

    /**
     * Public and non-final, so the provider, Uri and projection that every method uses can be
     * swapped after construction.
     */
    public EntityContract<T> store;

    public EntityDao(EntityContract<T> store) {
        this.store = store;
    }

    public final Uri getUri() {
        return store.getUri();
    }

    /**
     * Passes only the contract's Uri to the provider's countRows, so no filter is applied here.
     */
    public int count() {
        return store.getProviderApi().countRows(store.getUri());
    }

    protected final int update(ContentValues values, String where, String[] args) {
        return store.getProviderApi().update2(store.getUri(), values, where, args);
    }

    protected final int countWhere(String where, String[] args) {
        // Only _id is requested, since countRows uses the cursor's row count and never its values.
        return countRows(store.getProviderApi(), store.getUri(), new String[]{"_id"}, where, args);
    }

    protected static <T extends BaseEntity> List<T> queryAll(EntityContract<T> store,
                                                            String where, String[] values,
                                                            String sort) {
        // Rows are appended to whatever list store.getEntities() returns, so any entities already
        // in it stay ahead of the new ones.
        List<T> entities = store.getEntities();
        Cursor cursor = null;
        try {
            Uri contentUri = store.getUri();
            cursor = store.getProviderApi().query2(contentUri, store.getProjection(), where, values, sort);
            // moveToFirst is false for an empty result, so no matching rows means the list comes
            // back unchanged.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    entities.add(store.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return entities;
    }

    public static Set<String> queryColumn(final ProviderApi provider, final Uri contentUri,
                                          final String columnName, String where, String[] values,
                                          String sort) {
        Cursor cursor = null;
        // Stays null until a first row exists; the return replaces null with a new empty set, so
        // callers never receive null.
        Set<String> entities = null;
        try {
            cursor = provider.query2(contentUri, new String[]{columnName},
                    where, values, sort);

            if (cursor != null && cursor.moveToFirst()) {
                entities = new HashSet<>(cursor.getCount());
                do {
                    // Values go into a set, so equal values collapse: rows "a", "b", "a" give two
                    // entries.
                    entities.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return (entities == null) ? new HashSet<String>() :
                entities;
    }

    private static int countRows(final ProviderApi provider, final Uri contentUri,
                                 final String[] projection,
                                 final String selection, final String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = provider.query2(contentUri, projection, selection, selectionArgs, null);
            // A filter matching three rows gives 3 from getCount; a null cursor or an empty one
            // gives 0.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getCount();
            } else {
                return 0;
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }


    public static boolean applyBatch(final ProviderApi provider, final ArrayList<? extends OperationWrapper> operations) {
        // An empty list returns true without calling the provider.
        if (operations.isEmpty()) {
            return true;
        }

        ArrayList<ContentProviderOperation> cpos = new ArrayList<>();
        for (OperationWrapper wrapper : operations) {
            cpos.add(wrapper.operation);
        }

        try {
            ContentProviderResult[] insertResults = provider.applyBatch2(cpos);
            // Results are matched to operations by index, so cpos must keep the same order as
            // operations.
            for (int i = 0; i < insertResults.length; i++) {
                OperationWrapper ow = operations.get(i);
                ContentProviderResult result = insertResults[i];
                if (ow instanceof EntityOperation) {
                    EntityOperation eo = (EntityOperation) ow;
                    if (result != null && result.uri != null && eo.entity != null) {
                        // The id is the last path segment of the returned Uri, so a result ending
                        // in /items/42 sets id to 42. A non-numeric segment throws and is caught
                        // below as failure, while entities earlier in the list keep the ids
                        // already set.
                        eo.entity.id = Long.valueOf(result.uri.getLastPathSegment());
                    }
                }
            }
        } catch (RemoteException e) {
            return false;
        } catch (OperationApplicationException e) {
            return false;
        } catch (Exception e) {
            return false;
        }

        return true;
    }
}
