/*
 * Declares callbacks for user-account events. These cover registration and verification outcomes,
 * settings pushed as a key and value, user parameters as a map, and the user profile. Failures are
 * reported as plain int values.
 */
package com.alsabex.selfcare.core.controller.transport.client.callback;

import com.alsabex.api.model.account.UserProfileModel;
import com.alsabex.selfcare.core.controller.transport.Result;

import java.util.Map;

public interface UserCallbacks {
    void onRegistrationResult(final int actionCode, final Result result);

    void notifySetting(final String key, final Object value);
    /**
     * isLoggedIn is a boxed Boolean and can be null, so unboxing it in an implementation would
     * throw NullPointerException.
     */
    void onVerifiedSuccess(final String key, final String setting, final String uid,
            final String accountId, final Boolean isLoggedIn);
    void onAutoVerificationSuccess(final String key, final String appId, final String accountId,
            final String dueAmount, final String apiKey, final String accessToken);
    void onUserParams(final Map<String, Object> params);
    void onAutoRegistrationFailed(final int status);
    void onRegistrationSuccess(final String first, final String second, final String third);
    void onUserCode(final int code);

    void onUserProfile(final Result result, final UserProfileModel profile);
    void notifyIntSetting(final String key, final int value);
    void onVerificationFailed(final int warnings);
    void onDeactivationFailed(final int notices);
    void onSettingsLoadFailed(final int alerts);
    void onUserReset();
}
