/*
 * A list adapter that takes its row count, item ids and models from the public dataSource field.
 * With no source set, it reports zero rows, id -1 and null models. getView reuses the recycled row
 * or asks the subclass's newView for one. It then hands the Binder stored in the row's tag the
 * model at the position plus the models just before and after it.
 */
package com.alsabex.selfcare.ui.adapter.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alsabex.database.common.data.DataSource;
import com.alsabex.database.common.entity.Identifiable;
import com.alsabex.selfcare.ui.adapter.binder.Binder;

public abstract class DataListAdapter<T extends Identifiable> extends ModelAdapter<T> {
    public DataSource<T> dataSource;

    public DataListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newView(parent, position);
        }
        // newView must leave a Binder in the row's tag, or this cast fails.
        Binder binder = (Binder) convertView.getTag();
        // The neighbours at position-1 and position+1 are requested even for the first and last
        // rows.
        binder.bind(position, getModelAt(position), getModelAt(position-1), getModelAt(position+1));
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return getModelAt(position);
    }

    @Override
    public long getItemId(int position) {
        if (dataSource != null) {
            return dataSource.getItemId(position);
        }
        return -1;
    }

    @Override
    public int getCount() {
        if (dataSource != null) {
            return dataSource.getCount();
        }
        return 0;
    }

    public final T getModelAt(int position) {
        if (dataSource != null) {
            return dataSource.get(position);
        }
        return null;
    }
}
