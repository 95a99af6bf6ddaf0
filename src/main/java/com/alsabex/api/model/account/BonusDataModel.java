/*
 * Bonus amount record holding a double value, unit, id, date, usage type and price. Only the value
 * and unit type have getters, and mValue is public and non-final, so it can be changed after
 * construction.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;
import java.util.Date;

public class BonusDataModel implements Serializable {

    private static final long serialVersionUID = 1534204800L;
    private UnitType mUnitType;
    private String mId;
    public double mValue;
    private Date mDate;
    private UsageType mType;
    private PriceModel mPrice;

    public BonusDataModel(Date date, String id, double value, UsageType type, PriceModel price, UnitType unitType) {
        mDate = date;
        mId = id;
        mValue = value;
        mType = type;
        mPrice = price;
        mUnitType = unitType;
    }

    public final double getValue() {
        return mValue;
    }

    public final UnitType getUnitType() {
        return mUnitType;
    }
}
