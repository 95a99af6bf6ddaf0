package com.alsabex.selfcare.ui.adapter.binder.notification;

import com.alsabex.selfcare.ui.adapter.binder.BinderArg;
import com.alsabex.selfcare.ui.adapter.list.NotificationListAdapter;

/**
 * What every notification card is set up with: the screen's empty-list marker and the listener
 * for card taps, views and actions.
 */
public final class NotificationArg extends BinderArg {

    public final NotificationListAdapter.EmptyMarker emptyMarker;
    public final NotificationListAdapter.NotificationActionListener listener;

    public NotificationArg(NotificationListAdapter.EmptyMarker emptyMarker,
                           NotificationListAdapter.NotificationActionListener listener) {
        this.emptyMarker = emptyMarker;
        this.listener = listener;
    }
}
