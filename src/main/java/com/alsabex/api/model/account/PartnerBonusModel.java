/*
 * Immutable, serializable partner bonus: a double amount, the UnitType it is measured in, and a
 * date, all stored exactly as passed.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;
import java.util.Date;

public class PartnerBonusModel implements Serializable {

    public final double mValue;
    public final UnitType mType;
    public final Date mDate;

    public PartnerBonusModel(final double value, final UnitType type, final Date date) {
        mValue = value;
        mType = type;
        mDate = date;
    }
}
