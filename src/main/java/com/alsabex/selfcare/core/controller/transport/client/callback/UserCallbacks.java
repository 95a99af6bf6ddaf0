package com.alsabex.selfcare.core.controller.transport.client.callback;

import com.alsabex.api.model.account.UserProfileModel;
import com.alsabex.selfcare.core.controller.transport.Result;

import java.util.Map;

/**
 * Callbacks for user state; most carry raw values rather than a Result.
 */
public interface UserCallbacks {
    void onUserResult(final int actionCode, final Result result);

    void onUserValue(final String key, final Object value);
    /**
     * isLoggedIn is a boxed Boolean and may be null, so unbox with care.
     */
    void onUserDetails(final String key, final String setting, final String uid,
            final String accountId, final Boolean isLoggedIn);
    /**
     * This record includes an API key and access token, so avoid logging it.
     */
    void onUserRecord(final String key, final String appId, final String accountId,
            final String dueAmount, final String apiKey, final String accessToken);
    void onUserParams(final Map<String, Object> params);
    void onUserStatus(final int status);
    void onUserTriple(final String first, final String second, final String third);
    void onUserCode(final int code);

    void onUserProfile(final Result result, final UserProfileModel profile);
    void onUserInt(final String key, final int value);
    void onUserWarning(final int warnings);
    void onUserNotice(final int notices);
    void onUserAlert(final int alerts);
    /**
     * Carries no arguments; signals that user state has been cleared.
     */
    void onUserReset();
}
