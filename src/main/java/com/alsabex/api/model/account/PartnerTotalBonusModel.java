/*
 * Immutable, serializable bonus total: a double amount with the UnitType it is expressed in.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;

public class PartnerTotalBonusModel implements Serializable {

    public final double mValue;
    public final UnitType mType;

    public PartnerTotalBonusModel(final double value, final UnitType type) {
        mValue = value;
        mType = type;
    }
}
