package com.alsabex.database.common.data;

import com.alsabex.database.common.entity.Identifiable;

/**
 * Provides the number of available data items and access to them by
 * position.
 */
public interface DataSource<T extends Identifiable> {


    /**
     * @return the count of items
     */
    int getCount();

    /**
     * @param position index
     * @return retrieve an item by index
     */
    T get(int position);

    /**
     * @param position index
     * @return the id of the item at the given position
     */
    long getItemId(int position);

    /**
     * Returns the error recorded while producing the data, or null when there is none; callers
     * check it before using the items.
     */
    Exception getException();

    /**
     * Releases whatever backs the data; after this the source may report no items.
     */
    void close();
}
