package com.alsabex.api.model.account;

import java.util.Date;

/**
 * One charge of a bill (a one-time or an instant charge): id, name, amount and date.
 */
public final class ChargeItem {

    public final String id;
    public final String name;
    public final PriceModel amount;
    public final Date date;

    public ChargeItem(String id, String name, PriceModel amount, Date date) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.date = date;
    }
}
