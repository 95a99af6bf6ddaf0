/*
 * Backs a list with DashboardItem objects, and each item builds its own row view from the shared
 * inflater. View types are positions in a list of item type ids that notifyDataSetChanged
 * collects. That call must therefore follow any addItem or insertItemAtTop before the list asks
 * for view types.
 */
package com.alsabex.selfcare.ui.dashboard2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class DashboardListAdapter extends BaseAdapter {

    protected List<DashboardItem> items = new ArrayList<>();

    protected LayoutInflater inflater;

    public Context context;

    /**
     * Holds distinct getType values in first-seen order. For item types 7, 3, 7 it holds [7, 3],
     * and the rows get view types 0, 1, 0.
     */
    private List<Integer> viewTypeIds = new ArrayList<>();

    protected DashboardListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Null items and items already present by equals are ignored; insertItemAtTop applies the same
     * rule.
     */
    protected final void addItem(DashboardItem item) {
        if (item != null && !this.containsItem(item)) {
            items.add(item);
        }
    }

    protected final void insertItemAtTop(DashboardItem item){
        if (item != null && !this.containsItem(item)) {
            items.add(0, item);
        }
    }

    private boolean containsItem(DashboardItem item) {
        if(item != null)
            return items.contains(item);
        return  false;
    }


    @Override
    public void notifyDataSetChanged() {
        // Let's find out any new view types.
        for (DashboardItem item : items) {
            if (!viewTypeIds.contains(item.getType())) {
                viewTypeIds.add(item.getType());
            }
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public DashboardItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).itemId;
    }

    /**
     * Gives -1 for an item whose type was added after the last notifyDataSetChanged.
     */
    @Override
    public int getItemViewType(int position) {
        // noinspection SuspiciousMethodCalls
        return viewTypeIds.indexOf(items.get(position).getType());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemAt(position).getView(convertView, inflater, parent);
    }
}
