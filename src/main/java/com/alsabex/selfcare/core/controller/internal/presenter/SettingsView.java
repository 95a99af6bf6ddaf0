package com.alsabex.selfcare.core.controller.internal.presenter;

import java.util.Set;

/**
 * Session view. PresenterHolder backs it with the same AccountRegistrationController that is
 * registered for storage, settings and dispatcher events.
 */
public interface SettingsView {

    void onSessionTokenReceived(String reference);

    void onSessionDataReceived(String accountId, String userId, String status);

    void onSessionFlagsChanged(Set<String> features);

    void onSessionRefreshed();

    void onSessionOpened();

    void onSessionClosed();

    void onSessionExpired();

    void onSessionCleared();

    /**
     * Returns a snapshot object whose flags may overlap, such as active, open and refreshing;
     * callers should read the fields they need from this object.
     */
    SettingsState getSessionState();

    public interface SettingsState {
        boolean isLoggedIn();

        boolean isActive();

        boolean isExpired();

        boolean isOpen();

        boolean isCleared();

        boolean isRefreshing();

        String getToken();

        String getUserId();

        String getSessionKey();

        String getRefreshToken();

        String getAccountId();
    }
}
