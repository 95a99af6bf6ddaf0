package com.alsabex.selfcare.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.alsabex.selfcare.data.adapter.SelfcareDataList;
import com.alsabex.selfcare.data.model.ParcelableEntry;

/**
 * Rows of the country picker: one country name per row, the country whose ISO code the picker was
 * opened with shown checked. The screen sets data (the full list or search results) and calls
 * notifyDataSetChanged.
 */
public class CountryListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final String selectedIso;

    /** The countries shown; null shows none. */
    public SelfcareDataList data;

    public CountryListAdapter(Context context, String selectedIso) {
        this.inflater = LayoutInflater.from(context);
        this.selectedIso = selectedIso;
    }

    @Override
    public int getCount() {
        return data != null ? data.getCount() : 0;
    }

    @Override
    public ParcelableEntry getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return data.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        final ParcelableEntry country = getItem(position);
        row.setText(country.countryName);
        row.setChecked(selectedIso != null && selectedIso.equalsIgnoreCase(country.countryIso));
        return row;
    }
}
