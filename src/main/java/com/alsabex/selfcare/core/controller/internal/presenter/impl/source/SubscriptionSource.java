package com.alsabex.selfcare.core.controller.internal.presenter.impl.source;

import android.content.ContentProviderOperation;

import com.alsabex.api.model.account.ContactRecord;
import com.alsabex.database.common.db.dao.EntityDao;
import com.alsabex.database.common.db.dao.EntityOperation;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.ControllerComponent;
import com.alsabex.selfcare.core.controller.internal.presenter.SubscriptionListView;
import com.alsabex.selfcare.data.db.dao.NotificationDao;
import com.alsabex.selfcare.data.model.notification.NotificationEntity;
import com.alsabex.selfcare.data.prefs.NotificationPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The notification inbox behind SubscriptionListView: reads and updates the stored notifications
 * through NotificationDao. PresenterHolder wraps it in a HandlerSubscriptionProxy on the data
 * handler.
 */
public final class SubscriptionSource implements SubscriptionListView {

    private final NotificationDao dao;
    private final ControllerComponent controller;

    public SubscriptionSource(ControllerComponent controller) {
        this.controller = controller;
        this.dao = new NotificationDao(NotificationEntity.MAPPER);
    }

    /**
     * Number of unread notifications (the inbox badge).
     */
    @Override
    public final int getCount() {
        return dao.getUnreadCount();
    }

    /**
     * Stores one unread notification made from its id, title and text, unless that id is stored.
     */
    @Override
    public final void addItem(String id, String title, String subtitle) {
        List<ContactRecord> items = new ArrayList<>();
        items.add(new ContactRecord(id, title, "", new Date(), false, "", subtitle, null, null, null, null));
        setItems(items);
    }

    /**
     * Stores, in one provider batch, the notifications whose ids are not stored yet, then tells
     * the inbox listeners (reset) that the stored list changed.
     */
    @Override
    public final void setItems(List<ContactRecord> items) {
        ArrayList<EntityOperation> operations = new ArrayList<>();
        for (ContactRecord record : items) {
            if (!dao.hasNotification(record.headline)) {
                NotificationEntity entity = new NotificationEntity(record);
                operations.add(new EntityOperation(entity, ContentProviderOperation.newInsert(dao.getUri())
                        .withValues(NotificationEntity.MAPPER.toContentValues(entity)).build()));
            }
        }
        EntityDao.applyBatch(NotificationEntity.MAPPER.getProviderApi(), operations);
        if (!operations.isEmpty()) {
            controller.getInternalSender().getCacheService().getSettingsListener().reset();
        }
    }

    @Override
    public final boolean hasItem(String id) {
        return dao.hasNotification(id);
    }

    /**
     * Marks the port-in notifications read.
     */
    @Override
    public final void clear() {
        dao.markPortInNotificationsRead();
    }

    /**
     * The unread port-in notifications, newest first.
     */
    @Override
    public final List<NotificationEntity> getItems() {
        return dao.getUnreadPortInNotifications();
    }

    /**
     * Marks every notification read (the inbox was seen) and keeps their ids for the server,
     * which the account controller sends them to, with any kept ids not sent yet.
     */
    @Override
    public final void refresh() {
        String ids = dao.getUnreadIds();
        if (dao.markAllRead()) {
            new NotificationPreferences(AmApplication.getAppContext()).setUnread(ids);
        }
        controller.getControllers().getAccountController().trackRegistrationSource();
    }
}
