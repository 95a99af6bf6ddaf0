package com.alsabex.selfcare.ui.adapter.binder.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsabex.discover.R;
import com.alsabex.selfcare.ui.adapter.notification.card.NotificationCardHolder;

/**
 * Makes the rows of the notification list: inflates a card, sets up its NotificationCardHolder
 * with the list's argument and keeps the holder as the row's tag for binding.
 */
public final class NotificationViewHolderFactory {

    private final NotificationArg argument;

    public NotificationViewHolderFactory(NotificationArg argument) {
        this.argument = argument;
    }

    public ViewHolder createViewHolder(Context context, ViewGroup parent) {
        final View row = LayoutInflater.from(context).inflate(R.layout.notification_card_layout, parent, false);
        final NotificationCardHolder binder = new NotificationCardHolder();
        binder.initHolder(row, argument);
        row.setTag(binder);
        return new ViewHolder(row);
    }

    /** A row made by the factory. */
    public static final class ViewHolder {
        public final View root;

        ViewHolder(View root) {
            this.root = root;
        }
    }
}
