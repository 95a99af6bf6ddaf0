/*
 * Backs a menu list with an ordered list of MenuItem2 rows, which subclasses fill through the
 * protected add, insert and remove methods. Each row added gets the adapter's click listener. Each
 * position's view type is its item's MenuEnum ordinal, so the list recycles views only between
 * items of the same kind. View creation, enabled state and ids all come from the item at that
 * position.
 */
package com.alsabex.selfcare.ui.adapter.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alsabex.selfcare.config.BuildFlags;

import java.util.ArrayList;
import java.util.List;

public abstract class MenuAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private MenuItem2.ItemClickListener listener;
    private List<MenuItem2> items = new ArrayList<MenuItem2>();

    protected MenuAdapter(Context context, MenuItem2.ItemClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    protected final void addItem(MenuItem2 item) {
        addItemAt(item, -1, false);
    }

    protected final void insertItem(MenuItem2 item, int index) {
        addItemAt(item, index, false);
    }

    /**
     * An index below zero appends. A non-negative index must lie within 0..size, or the list
     * throws. Debug-only items are dropped silently when debug tools are off, before any listener
     * is assigned.
     */
    protected final void addItemAt(MenuItem2 item, int index, boolean debugOnly) {
        if (debugOnly && !BuildFlags.debugTools) {
            return;
        }

        item.listener = listener;
        if (index >= 0) {
            items.add(index, item);
        } else {
            items.add(item);
        }

    }

    protected final void removeItem(MenuItem2 item) {
        // Removal and lookup use equals, which MenuItem2 does not override, so only the same
        // instance matches.
        items.remove(item);
    }

    protected final boolean containsItem(MenuItem2 item) {
        return items.contains(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public MenuItem2 getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).id;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemAt(position).isEnabled();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType().ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return MenuEnum.values().length;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return getItemAt(position).bindView(view, inflater, parent);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }
}
