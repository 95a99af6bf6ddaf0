/*
 * A menu row showing an icon and a title resource, using a view holder. A fresh view gets a
 * SocialViewHolder stored as its tag, and a recycled view reuses the holder in its tag, so each
 * child is looked up once per view. Taps on the row report the item id with null extras.
 */
package com.alsabex.selfcare.ui.adapter.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsabex.discover.R;

public final class SocialMenuItem extends MenuItem2 {

    private int titleRes;
    private int iconRes;
    private SocialViewHolder holder;

    public SocialMenuItem(int id, int titleRes, int iconRes) {
        super(id);
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    @Override
    public final MenuEnum getType() {
        return MenuEnum.SOCIAL;
    }

    @Override
    public final View bindView(View view, LayoutInflater inflater, ViewGroup parent) {
        // With no recycled view, a fresh view is inflated and bound.
        if (view == null) {
            view = inflater.inflate(MenuEnum.SOCIAL.layoutId, parent, false);
            holder = new SocialViewHolder(view);
            view.setTag(holder);
            bindViews();
        } else {
            // The tag cast assumes the recycled row was inflated by this class, since rows are
            // recycled per view type.
            holder = (SocialViewHolder) view.getTag();
            bindViews();
        }

        // Reset on every bind, so a recycled row reports this item's id rather than the id of the
        // item it last showed.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(id, null);
                }
            }
        });

        return holder.root;
    }

    private void bindViews() {
        holder.title.setText(titleRes);
        holder.image.setImageResource(iconRes);
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    public final class SocialViewHolder {

        final View root;
        final ImageView image;
        final TextView title;

        public SocialViewHolder(View root) {
            this.root = root;
            image = (ImageView) root.findViewById(R.id.image_container);
            title = (TextView) root.findViewById(R.id.title);
        }
    }
}
