/*
 * Calls for presenting, adding, listing and clearing push notifications and for muting or pausing
 * them. PresenterHolder backs it with a MainThreadNotificationPresenter over NotificationPresenter
 * and the handler from EventBus.threadHandler(0).
 */
package com.alsabex.selfcare.core.controller.internal.presenter;

import android.os.Bundle;

import com.alsabex.selfcare.data.model.PushMessage;

import java.util.List;

public interface BasketView {

    void cancelAll();

    void presentNotification(PushMessage message, Runnable onClose);

    void addNotification(PushMessage message, boolean show);

    void showNotification(String type, String title, boolean important, Bundle data, int code);

    void setMuted(boolean muted);

    void clearNotifications();

    void setPaused(boolean paused);

    List<PushMessage> getNotifications();

    void clearAll();
}
