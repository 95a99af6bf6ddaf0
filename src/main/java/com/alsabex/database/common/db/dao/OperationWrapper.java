/*
 * Holds one provider operation for a batch; the package-private constructor keeps creation inside
 * this package.
 */
package com.alsabex.database.common.db.dao;

import android.content.ContentProviderOperation;

public class OperationWrapper {

    public final ContentProviderOperation operation;

    OperationWrapper(ContentProviderOperation operation) {
        this.operation = operation;
    }
}
