/*
 * Builds and hands out the presenter-layer objects behind LayerAccess. The constructor asks
 * AmApplication for the ControllerComponent. When there is one, it creates nine controllers and
 * registers several of them as listeners on the component's storage, cache and transport services.
 * It then wraps each controller in a handler-bound proxy stored in a field that a getter returns.
 * When there is no component, those nine fields stay null and only the avatar and contacts
 * controllers exist. Instance keeps one shared holder that callers reach through get and can
 * replace through set.
 */
package com.alsabex.selfcare.core.controller.internal.presenter.impl;

import com.alsabex.selfcare.core.controller.internal.avatar.AvatarController;
import com.alsabex.selfcare.core.controller.internal.contacts.ContactsController;

import android.os.Handler;

import com.oblaria.EventBus;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.ControllerComponent;
import com.alsabex.selfcare.core.controller.internal.LayerAccess;
import com.alsabex.selfcare.core.controller.internal.ServiceAccess;
import com.alsabex.selfcare.core.controller.internal.listeners.SettingsRegistry;
import com.alsabex.selfcare.core.controller.internal.presenter.AccountView;
import com.alsabex.selfcare.core.controller.internal.presenter.BasketView;
import com.alsabex.selfcare.core.controller.internal.presenter.ControllerCallbacks;
import com.alsabex.selfcare.core.controller.internal.presenter.DialogView;
import com.alsabex.selfcare.core.controller.internal.presenter.ProgressView;
import com.alsabex.selfcare.core.controller.internal.presenter.RefreshView;
import com.alsabex.selfcare.core.controller.internal.presenter.SessionView;
import com.alsabex.selfcare.core.controller.internal.presenter.SettingsView;
import com.alsabex.selfcare.core.controller.internal.presenter.SubscriptionListView;
import com.alsabex.selfcare.core.controller.internal.analytics.common.AnalyticsManagerCommon;
import com.alsabex.selfcare.core.controller.internal.analytics.common.MainThreadProxy;
import com.alsabex.selfcare.core.controller.internal.countdown.HandlerCountdownProxy;
import com.alsabex.selfcare.core.controller.internal.countdown.UpdateCountdownController;
import com.alsabex.selfcare.core.controller.internal.dialog.queue.DialogQueue;
import com.alsabex.selfcare.core.controller.internal.dialog.queue.MainThreadDialogQueue;
import com.alsabex.selfcare.core.controller.internal.notification.MainThreadNotificationPresenter;
import com.alsabex.selfcare.core.controller.internal.notification.NotificationPresenter;
import com.alsabex.selfcare.core.controller.internal.ratingprompt.HandlerRatePromptProxy;
import com.alsabex.selfcare.core.controller.internal.ratingprompt.RatePromptController;
import com.alsabex.selfcare.core.controller.internal.handlerproxy.AccountRegistrationController;
import com.alsabex.selfcare.core.controller.internal.handlerproxy.HandlerSessionProxy;
import com.alsabex.selfcare.core.controller.internal.presenter.impl.source.HandlerRefreshProxy;
import com.alsabex.selfcare.core.controller.internal.presenter.impl.source.HandlerSubscriptionProxy;
import com.alsabex.selfcare.core.controller.internal.presenter.impl.source.RefreshSource;
import com.alsabex.selfcare.core.controller.internal.presenter.impl.source.SubscriptionSource;
import com.alsabex.selfcare.core.controller.internal.analytics.usage.MainThreadControllerProxy;
import com.alsabex.selfcare.core.controller.internal.analytics.usage.OtherUsageManagerCommon;
import com.alsabex.selfcare.core.controller.transport.StateSource;
import com.alsabex.selfcare.core.controller.transport.dispatch.ListenerDispatcher;

public final class PresenterHolder implements LayerAccess {

    /**
     * Created for every holder, even when no ControllerComponent is available, so
     * getAvatarController and getContactsController never return null.
     */
    private final AvatarController avatarController = new AvatarController();
    private final ContactsController contactsController = new ContactsController();
    /**
     * The nine fields below are set only inside the constructor's null check on the component.
     * Otherwise each stays null and its getter returns null.
     */
    private SettingsView settingsView;
    private BasketView basketView;
    private AccountView accountView;
    private ControllerCallbacks controllerCallbacks;
    private ProgressView progressView;
    private SubscriptionListView subscriptionListView;
    private SessionView sessionView;
    private RefreshView refreshView;
    private DialogView dialogView;

    public PresenterHolder() {
        // Read only once, here. A component that becomes available later is not picked up by this
        // holder, only by a new one installed through Instance.set.
        ControllerComponent controllerComponent = AmApplication.getControllerService();
        // Thread handlers are looked up by index
        Handler mainThreadHandler = EventBus.threadHandler(0);
        // Index 0 serves most proxies and every listener registration except one; index 3 serves
        // the RefreshSource pair. Index 2 is fetched below, only when a component exists, and
        // serves the subscription list.
        Handler backgroundThreadHandler = EventBus.threadHandler(3);
        if (controllerComponent != null) {
            StateSource transportSender = controllerComponent.getTransportSender();
            ServiceAccess internalSender = controllerComponent.getInternalSender();
            SubscriptionSource subscriptionSource = new SubscriptionSource(controllerComponent);
            AccountRegistrationController controllerSubscriptionImpl = new AccountRegistrationController(controllerComponent);
            NotificationPresenter notificationPresenter = new NotificationPresenter(controllerComponent);
            OtherUsageManagerCommon managerImpl = new OtherUsageManagerCommon(controllerComponent);
            AnalyticsManagerCommon controllerCallbacksImpl = new AnalyticsManagerCommon(controllerComponent);
            UpdateCountdownController controllerCountdownImpl = new UpdateCountdownController(controllerComponent);
            RefreshSource wrapperCacheImpl = new RefreshSource(controllerComponent);
            RatePromptController controllerRatePromptImpl = new RatePromptController(controllerComponent);
            DialogQueue controllerCustomerTicketImpl = new DialogQueue(controllerComponent);
            Handler dataThreadHandler = EventBus.threadHandler(2);
            // controllerSubscriptionImpl is registered four times, all on index 0: for storage
            // actions, service handlers, session handlers and boolean settings. The same object
            // also backs settingsView, so its listener callbacks and SettingsView calls work on
            // one shared instance.
            internalSender.getStorageService().addActionListener(controllerSubscriptionImpl, mainThreadHandler);
            ListenerDispatcher listenerDispatcher = transportSender.getState();
            // register returns the updated map, which must be written back to the field; the
            // return value is what replaces the previous map.
            listenerDispatcher.serviceHandlers = listenerDispatcher.register(controllerSubscriptionImpl, mainThreadHandler, listenerDispatcher.serviceHandlers);
            listenerDispatcher.sessionHandlers = listenerDispatcher.register(controllerSubscriptionImpl, mainThreadHandler, listenerDispatcher.sessionHandlers);
            SettingsRegistry settings = internalSender.getCacheService();
            settings.addBoolListener(controllerSubscriptionImpl, mainThreadHandler);
            // wrapperCacheImpl gets settings callbacks on index 3, the same handler its
            // refreshView proxy uses. Every other listener here is on index 0.
            settings.addSettingsListener(wrapperCacheImpl, backgroundThreadHandler);
            this.settingsView = new HandlerSessionProxy(mainThreadHandler, controllerSubscriptionImpl);
            this.basketView = new MainThreadNotificationPresenter(mainThreadHandler, notificationPresenter);
            this.accountView = new MainThreadControllerProxy(mainThreadHandler, managerImpl);
            // managerImpl also receives profile callbacks on index 0, besides sitting behind
            // accountView.
            listenerDispatcher.registerProfileHandler(managerImpl, mainThreadHandler);
            this.controllerCallbacks = new MainThreadProxy(mainThreadHandler, controllerCallbacksImpl);
            // Argument order here is (controller, handler), the reverse of the other proxies.
            this.progressView = new HandlerRatePromptProxy(controllerRatePromptImpl, mainThreadHandler);
            // The only proxy on the index-2 handler.
            this.subscriptionListView = new HandlerSubscriptionProxy(dataThreadHandler, subscriptionSource);
            this.sessionView = new HandlerCountdownProxy(mainThreadHandler, controllerCountdownImpl);
            // controllerCountdownImpl gets profile callbacks and serves sessionView on the same
            // index-0 handler.
            listenerDispatcher.registerProfileHandler(controllerCountdownImpl, mainThreadHandler);
            this.refreshView = new HandlerRefreshProxy(backgroundThreadHandler, wrapperCacheImpl);
            this.dialogView = new MainThreadDialogQueue(mainThreadHandler, controllerCustomerTicketImpl);
        }
    }

    /**
     * Returns null when the constructor found no component. The same holds for each of the nine
     * view getters down to getSessionView.
     */
    @Override
    public SubscriptionListView getSubscriptionListView() {
        return this.subscriptionListView;
    }

    /**
     * Returns settingsView, whose implementation is AccountRegistrationController behind
     * HandlerSessionProxy.
     */
    @Override
    public SettingsView getRegistrationController() {
        return this.settingsView;
    }

    @Override
    public RefreshView getDashboardView() {
        return this.refreshView;
    }

    @Override
    public BasketView getBasketView() {
        return this.basketView;
    }

    @Override
    public AccountView getAccountController() {
        return this.accountView;
    }

    @Override
    public ControllerCallbacks getAnalytics() {
        return this.controllerCallbacks;
    }

    /**
     * Returns progressView, backed by RatePromptController.
     */
    @Override
    public ProgressView getSeptenaryLayer() {
        return this.progressView;
    }

    @Override
    public DialogView getDialogView() {
        return this.dialogView;
    }

    @Override
    public SessionView getSessionView() {
        return this.sessionView;
    }

    @Override
    public AvatarController getAvatarController() {
        return this.avatarController;
    }

    @Override
    public ContactsController getContactsController() {
        return this.contactsController;
    }

    /**
     * Holds one shared PresenterHolder. set swaps it and returns the argument, so a caller can
     * install and use a holder in one expression.
     */
    public static final class Instance {
        /**
         * Built eagerly when Instance is first initialized, that is, on the first call to get or
         * set, so the component lookup runs at that moment. If the component is null then, the
         * views stay null until set installs another holder.
         */
        private static PresenterHolder instance = new PresenterHolder();

        public static PresenterHolder get() {
            return instance;
        }

        public static PresenterHolder set(PresenterHolder container) {
            instance = container;
            return container;
        }
    }
}
