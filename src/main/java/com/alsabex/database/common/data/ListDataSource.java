/*
 * Copies the given list into its own list at construction, so later changes to the caller's list
 * do not show here. A null list gives an empty source. Items are served by index, and close does
 * nothing.
 */
package com.alsabex.database.common.data;

import com.alsabex.database.common.entity.Identifiable;

import java.util.ArrayList;
import java.util.List;

/**
 * A DataSource implementation that takes a List of results and makes them
 * available by position.
 */
public abstract class ListDataSource<T extends Identifiable> implements DataSource<T> {

   private final List<T> items = new ArrayList<>();
   private Exception error;
   private int[] positions = new int[0];

    public ListDataSource(List<T> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @Override
    public final T get(final int position) {
        // An out-of-range position returns null instead of throwing; for example, position 3 in a
        // list of 3 items gives null.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Exception getException() {
        return error;
    }


    /**
     * Nothing to do in this implementation
     */
    @Override
    public final void close() {}
}
