/*
 * Backed in PresenterHolder by HandlerRefreshProxy with the index-3 handler.
 */
package com.alsabex.selfcare.core.controller.internal.presenter;

public interface RefreshView {
    void refresh();
}
