/*
 * A PriceModel copied field by field from an existing price through the copy constructor, then
 * tagged with the UnitType the price applies to.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;

public class PricePerUnit extends PriceModel implements Serializable {
    private static final long serialVersionUID = 1534204800l;

    public final UnitType mUnitType;

    public PricePerUnit(final PriceModel priceModel, final UnitType unitType) {
        super(priceModel);
        mUnitType = unitType;
    }
}
