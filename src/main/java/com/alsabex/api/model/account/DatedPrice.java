/*
 * Immutable labelled PriceModel with a Date limit; the Date object is kept by reference, so
 * changes the caller makes to it later show through here.
 */
package com.alsabex.api.model.account;

import java.util.Date;

public final class DatedPrice {

    public final String label;
    public final PriceModel price;
    public final Date validUntil;

    public DatedPrice(String label, PriceModel price, Date validUntil) {
        this.label = label;
        this.price = price;
        this.validUntil = validUntil;
    }
}
