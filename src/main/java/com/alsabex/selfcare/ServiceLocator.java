/*
 * Gives the controller layer its components: the application context it was built with, plus
 * shared singletons for presenters, transport, the listener hub, transport state and app state.
 * Each getter but getControllers returns an existing singleton; getControllers creates the
 * PresenterHolder on first use.
 */
package com.alsabex.selfcare;

import android.content.Context;

import com.alsabex.selfcare.core.controller.ControllerComponent;
import com.alsabex.selfcare.core.controller.internal.LayerAccess;
import com.alsabex.selfcare.core.controller.internal.ServiceAccess;
import com.alsabex.selfcare.core.controller.internal.listeners.impl.ListenerHubImpl;
import com.alsabex.selfcare.core.controller.internal.presenter.impl.PresenterHolder;
import com.alsabex.selfcare.core.controller.appstate.AppStateController;
import com.alsabex.selfcare.core.controller.appstate.AppStateTracker;
import com.alsabex.selfcare.core.controller.transport.StateSource;
import com.alsabex.selfcare.core.controller.transport.TransportSource;
import com.alsabex.selfcare.core.controller.transport.impl.AppTransport;
import com.alsabex.selfcare.core.controller.transport.dispatch.StateHolder;

public final class ServiceLocator implements ControllerComponent {

    /**
     * The context AmApplication.onCreate passes in, which is the application itself.
     */
    private Context context;

    public ServiceLocator(Context context) {
        this.context = context;
    }

    @Override
    public final Context getContext() {
        return context;
    }

    @Override
    public final LayerAccess getControllers() {
        // The first call stores a new PresenterHolder in the shared slot, and later calls return
        // that same object.
        if (PresenterHolder.Instance.get() == null) {
            PresenterHolder.Instance.set(new PresenterHolder());
        }
        return PresenterHolder.Instance.get();
    }

    @Override
    public final TransportSource getTransportComponent() {
        return AppTransport.Instance.getInstance();
    }

    @Override
    public final ServiceAccess getInternalSender() {
        return ListenerHubImpl.SingletonHolder.getInstance();
    }

    @Override
    public final StateSource getTransportSender() {
        return StateHolder.Instance.getInstance();
    }

    @Override
    public final AppStateTracker getSessionComponent() {
        // The session component is the app-state controller singleton, not a transport object.
        return AppStateController.InstanceHolder.getInstance();
    }
}
