/*
 * Shows notification entities from the inherited data source as cards. A single
 * NotificationViewHolderFactory builds every card and gets the action listener and empty marker
 * once, at construction. getView overrides the parent version so the binder gets only the position
 * and model, with no neighbours.
 */
package com.alsabex.selfcare.ui.adapter.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alsabex.selfcare.data.model.notification.NotificationEntity;
import com.alsabex.selfcare.ui.adapter.binder.Binder;
import com.alsabex.selfcare.ui.adapter.binder.notification.NotificationArg;
import com.alsabex.selfcare.ui.adapter.binder.notification.NotificationViewHolderFactory;

public final class NotificationListAdapter extends DataListAdapter<NotificationEntity> {

    private NotificationViewHolderFactory cardFactory;

    public NotificationListAdapter(Context context, NotificationActionListener listener, EmptyMarker emptyMarker) {
        super(context);
        this.cardFactory = new NotificationViewHolderFactory(new NotificationArg(emptyMarker, listener));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newView(parent, position);
        }
        // The factory's holder root must carry a Binder as its tag, since it is cast here.
        Binder binder = (Binder) convertView.getTag();
        binder.bind(position, getModelAt(position));
        return convertView;
    }

    @Override
    public View newView(ViewGroup parent, int pos) {
        // Only the root view is returned; the pos argument is not used to pick a layout.
        return cardFactory.createViewHolder(context, parent).root;
    }

    /**
     * NotificationCardHolder calls onItemViewed while binding an unopened notification,
     * onItemClick when a clickable row is tapped, and onActionClick from the action button.
     */
    public interface NotificationActionListener {
        void onActionClick(NotificationEntity tip);
        void onItemViewed(NotificationEntity tip);
        void onItemClick(NotificationEntity tip);
    }

    /**
     * Declares no methods; an instance is only passed into NotificationArg.
     */
    public interface EmptyMarker {
    }
}
