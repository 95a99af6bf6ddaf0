/*
 * Immutable single usage record. The duration is a bare int that is read together with the unit
 * field, and the country is given as an ISO code string.
 */
package com.alsabex.api.model.account;

import java.util.Date;

/**
 * One usage record of a category: unit, duration, recipient, price, country and date.
 */
public final class UsageDetail {

    public final UnitType unit;
    public final int duration;
    public final String recipientNumber;
    public final PriceModel price;
    public final String isoCode;
    public final Date date;

    public UsageDetail(
            UnitType unit,
            int duration,
            String recipientNumber,
            PriceModel price,
            String isoCode,
            Date date) {
        this.unit = unit;
        this.duration = duration;
        this.recipientNumber = recipientNumber;
        this.price = price;
        this.isoCode = isoCode;
        this.date = date;
    }
}
