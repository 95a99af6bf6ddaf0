/*
 * Feeds share choices into an Android list view, inflating one row layout and filling its text and
 * icon from ShareTarget items. Rows are recycled through a ViewHolder kept in the view tag, so
 * lookups by id happen only when a row is first inflated.
 */
package com.alsabex.selfcare.social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.discover.R;

/**
 * Adapter for the share dialog list, showing each target's label and icon
 *
 */
public final class ShareDialogAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * May hold any objects; only ShareTarget entries get a label and icon drawn.
     */
    Object[] items;

    Context context;

    public ShareDialogAdapter(Context context, Object[] items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.share_dialog_list_item, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.share_text);
            holder.image = (ImageView) convertView.findViewById(R.id.share_image);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder from when it was inflated, so the tag can
            // be cast straight back.
            holder = (ViewHolder) convertView.getTag();
        }
        final Object item = items[position];
        // Other item types leave the row's text and image untouched, so a recycled row keeps
        // whatever the previous item set.
        if (item instanceof ShareTarget) {
            final ShareTarget shareTarget = (ShareTarget) item;
            holder.text.setText(shareTarget.label);
            holder.image.setImageDrawable(shareTarget.icon);
        }
        return convertView;
    }

    static final class ViewHolder {
        TextView text;
        ImageView image;
    }
}
