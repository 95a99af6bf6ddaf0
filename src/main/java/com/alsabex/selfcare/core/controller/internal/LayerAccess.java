package com.alsabex.selfcare.core.controller.internal;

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
 * Each layer accessor returns a different presenter view; go by the return types, not the ordinal
 * names.
 */
public interface LayerAccess {

    SubscriptionListView getPrimaryLayer();

    SettingsView getSecondaryLayer();

    RefreshView getTertiaryLayer();

    BasketView getQuaternaryLayer();

    AccountView getQuinaryLayer();

    ControllerCallbacks getSenaryLayer();

    ProgressView getSeptenaryLayer();

    SessionView getOctonaryLayer();

    DialogView getNonaryLayer();
}
