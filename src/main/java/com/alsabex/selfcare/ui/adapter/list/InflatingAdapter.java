/*
 * Base adapter that keeps the context and a LayoutInflater built from it at construction, and
 * makes each subclass create its row views in newView.
 */
package com.alsabex.selfcare.ui.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class InflatingAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    protected Context context;

    public InflatingAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Called from getView only when no recycled row is passed in.
     */
    public abstract View newView(ViewGroup parent, int position);
}
