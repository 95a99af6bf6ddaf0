/*
 * Immutable quantity record holding an int value and its UnitType, plus an optional count and
 * price.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;

public class BasicDataModel implements Serializable {

    private static final long serialVersionUID = 1534204800L;

    public final int mValue;
    public final UnitType mUnit;
    public final int mCount;
    public final PriceModel mPrice;

    /**
     * Short form that sets the count to 0 and the price to null.
     */
    public BasicDataModel(int value, UnitType unit) {
        this(value, unit, 0, null);
    }

    public BasicDataModel(int value, UnitType unit, int count, PriceModel price) {
        mValue = value;
        mUnit = unit;
        mCount = count;
        mPrice = price;
    }
}
