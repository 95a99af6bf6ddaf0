package com.alsabex.selfcare.core.controller.internal.presenter;

import java.util.Set;

/**
 * Session view. PresenterHolder backs it with the same AccountRegistrationController that is
 * registered for storage, settings and dispatcher events.
 */
public interface SettingsView {

    void doVerification(String pin);

    void requestRegistration(String countryIso, String countryCode, String phoneNumber);

    void doSyncSelectedSettings(Set<String> features);

    void doRefreshAccount();

    void retryRegistration();

    void cancelRegistration();

    void doDeactivation();

    void doSyncSettings();

    /**
     * Returns a snapshot object whose flags may overlap, such as active, open and refreshing;
     * callers should read the fields they need from this object.
     */
    SettingsState getSettingsPrefs();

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
