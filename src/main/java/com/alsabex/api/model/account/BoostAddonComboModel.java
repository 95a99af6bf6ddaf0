/*
 * One part of a combo boost: an addon type, an amount and a unit. The amount and unit are public,
 * while the addon type is private and set only at construction.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;

public class BoostAddonComboModel implements Serializable {
    private static final long serialVersionUID = 1534204800L;
    private final AddonType mAddonType;
    public final double mValue;
    public final UnitType mUnitType;

    public BoostAddonComboModel(AddonType addonType, double value, UnitType unitType) {
        mAddonType = addonType;
        mValue = value;
        mUnitType = unitType;
    }
}
