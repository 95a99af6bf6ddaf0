/*
 * List calls whose input and output types differ: setItems takes ContactRecord entries while
 * getItems returns NotificationEntity. PresenterHolder backs it with HandlerSubscriptionProxy on
 * handler index 2.
 */
package com.alsabex.selfcare.core.controller.internal.presenter;

import com.alsabex.api.model.account.ContactRecord;
import com.alsabex.selfcare.data.model.notification.NotificationEntity;

import java.util.List;

public interface SubscriptionListView {
    int getCount();

    void addItem(String id, String title, String subtitle);

    void setItems(List<ContactRecord> items);

    boolean hasItem(String id);

    void clear();

    List<NotificationEntity> getItems();

    void refresh();
}
