/*
 * Immutable record combining an enabled flag with the PriceModel and BasicDataModel it applies to,
 * exposed as public final fields.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;

public class AutoBoostModel implements Serializable {

    private static final long serialVersionUID = 1534204800L;
    public final boolean enabled;
    public final PriceModel price;
    public final BasicDataModel data;

    public AutoBoostModel(boolean enabled, PriceModel price, BasicDataModel data) {
        this.enabled = enabled;
        this.price = price;
        this.data = data;
    }
}
