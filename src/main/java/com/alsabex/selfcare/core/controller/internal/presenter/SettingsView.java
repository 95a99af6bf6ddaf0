/*
 * Phone registration, verification, deactivation and settings sync calls, plus read access to
 * SettingsState. PresenterHolder backs it with a HandlerSessionProxy over
 * AccountRegistrationController. That is the same object it registers as a storage, session and
 * boolean-setting listener.
 */
package com.alsabex.selfcare.core.controller.internal.presenter;

import java.util.Set;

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
     * Returns the server-set support and display settings (ServerSettings).
     */
    SettingsState getSettingsPrefs();

    public interface SettingsState {
        boolean isEmailShown();

        boolean isChatShown();

        boolean isFaqShown();

        boolean isWhatsappShown();

        boolean isNetworkShown();

        boolean isNetworkOperatorValid();

        /**
         * Customer-service hours come back as plain Strings, with the weekday and weekend pairs
         * kept apart.
         */
        String getCustomerServiceStartTime();

        String getCustomerServiceEndTime();

        String getCustomerServiceStartTimeWeekend();

        String getCustomerServiceEndTimeWeekend();

        String getRoamingAddonId();
    }
}
