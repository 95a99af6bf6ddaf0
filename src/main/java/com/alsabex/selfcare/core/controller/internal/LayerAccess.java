/*
 * Gives controllers access to the UI layer's presenter views, analytics callbacks and avatar and
 * contacts controllers, through eleven accessors. The return type, not the accessor name, tells
 * what each call yields. For example, getDashboardView yields a RefreshView, getSeptenaryLayer a
 * ProgressView, getRegistrationController a SettingsView and getAnalytics the ControllerCallbacks.
 */
package com.alsabex.selfcare.core.controller.internal;

import com.alsabex.selfcare.core.controller.internal.avatar.AvatarController;
import com.alsabex.selfcare.core.controller.internal.contacts.ContactsController;

import com.alsabex.selfcare.core.controller.internal.presenter.AccountView;
import com.alsabex.selfcare.core.controller.internal.presenter.BasketView;
import com.alsabex.selfcare.core.controller.internal.presenter.ControllerCallbacks;
import com.alsabex.selfcare.core.controller.internal.presenter.DialogView;
import com.alsabex.selfcare.core.controller.internal.presenter.ProgressView;
import com.alsabex.selfcare.core.controller.internal.presenter.RefreshView;
import com.alsabex.selfcare.core.controller.internal.presenter.SessionView;
import com.alsabex.selfcare.core.controller.internal.presenter.SettingsView;
import com.alsabex.selfcare.core.controller.internal.presenter.SubscriptionListView;

/**
 * Each accessor returns one presenter view, named by the role its callers reach it for.
 */
public interface LayerAccess {

    SubscriptionListView getSubscriptionListView();

    SettingsView getRegistrationController();

    RefreshView getDashboardView();

    BasketView getBasketView();

    AccountView getAccountController();

    ControllerCallbacks getAnalytics();

    ProgressView getSeptenaryLayer();

    SessionView getSessionView();

    AvatarController getAvatarController();

    DialogView getDialogView();

    ContactsController getContactsController();
}
