package com.alsabex.selfcare.core.controller.internal.presenter.impl.source;

import com.alsabex.selfcare.core.controller.ControllerComponent;
import com.alsabex.selfcare.core.controller.internal.callback.ItemCallback;
import com.alsabex.selfcare.core.controller.internal.presenter.RefreshView;
import com.alsabex.selfcare.core.controller.transport.http.TransportActions;
import com.alsabex.selfcare.data.model.PushMessage;

import java.util.List;

/**
 * Reloads the account data that the settings and dashboard screens show (plans, profile and the
 * add-ons, which Settings' roaming add-on row shows). It
 * is also registered for pushed items, each of which reloads the same data.
 */
public final class RefreshSource extends ItemCallback.ItemCallbackAdapter implements RefreshView {

    private final ControllerComponent controller;

    public RefreshSource(ControllerComponent controller) {
        this.controller = controller;
    }

    @Override
    public final void refresh() {
        TransportActions transport = controller.getTransportComponent().getListener();
        transport.refreshPlans();
        transport.refreshAccount();
        transport.onRefresh();
    }

    @Override
    public final void onItem(PushMessage record) {
        refresh();
    }

    @Override
    public final void onItems(List<PushMessage> results) {
        refresh();
    }
}
