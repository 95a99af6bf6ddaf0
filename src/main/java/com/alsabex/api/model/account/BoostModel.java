package com.alsabex.api.model.account;

import java.util.Date;

/**
 * One boost bought in a bill cycle: its title, amount, unit, price and date.
 */
public final class BoostModel {

    public final String title;
    public final double value;
    public final UnitType unit;
    public final PriceModel price;
    public final Date date;

    public BoostModel(String title, double value, UnitType unit, PriceModel price, Date date) {
        this.title = title;
        this.value = value;
        this.unit = unit;
        this.price = price;
        this.date = date;
    }
}
