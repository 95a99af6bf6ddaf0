/*
 * Pairs a provider operation with the entity it writes, so a successful batch can store the new
 * row id in that entity.
 */
package com.alsabex.database.common.db.dao;

import android.content.ContentProviderOperation;

import com.alsabex.database.common.entity.BaseEntity;

public final class EntityOperation extends OperationWrapper {

    public final BaseEntity entity;

    public EntityOperation(BaseEntity entity, ContentProviderOperation operation) {
        super(operation);
        this.entity = entity;
    }
}
