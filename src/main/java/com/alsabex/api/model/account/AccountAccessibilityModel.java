/*
 * Pairs a restriction flag with an AccountAccessibilityDetails dialog payload; both are set once
 * in the constructor and exposed through final accessors.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;

public class AccountAccessibilityModel implements Serializable {

    private static final long serialVersionUID = 1534204800L;
    private final boolean isRestricted;
    private final AccountAccessibilityDetails mDetails;

    /**
     * The details are stored as given; nothing here ties them to the value of isRestricted.
     */
    public AccountAccessibilityModel(boolean isRestricted, AccountAccessibilityDetails details) {
        this.isRestricted = isRestricted;
        mDetails = details;
    }

    public final boolean isRestricted() {
        return isRestricted;
    }

    public final AccountAccessibilityDetails getDetails() {
        return mDetails;
    }
}
