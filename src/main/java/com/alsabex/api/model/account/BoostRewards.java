/*
 * Immutable pair of a flag saying whether a boost purchase is allowed and the URL of a button
 * icon, read as public final fields.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;

public class BoostRewards implements Serializable {

    private static final long serialVersionUID = 1534204800L;
    public final boolean purchaseAllowed;
    public final String buttonIconUrl;

    public BoostRewards(boolean purchaseAllowed, String buttonIconUrl) {
        this.purchaseAllowed = purchaseAllowed;
        this.buttonIconUrl = buttonIconUrl;
    }
}
