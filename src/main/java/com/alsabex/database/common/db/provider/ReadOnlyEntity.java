package com.alsabex.database.common.db.provider;

/**
 * Entity whose batch operations are not applied as given; applyBatch only calls update on it without values.
 */
public abstract class ReadOnlyEntity extends EntityTable {
}
