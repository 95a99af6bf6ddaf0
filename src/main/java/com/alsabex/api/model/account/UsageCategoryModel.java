/*
 * Serializable usage line for one usage type: a numeric value with its unit, a total price, a
 * price per unit and a visibility flag.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;

public class UsageCategoryModel implements Serializable {

  private static final long serialVersionUID = 1534204800L;

  public final UsageType mUsageType;
  public final double mValue;
  public final UnitType mUnitType;
  /**
   * Stored as given and not computed as value times price per unit, so callers must keep the two
   * consistent.
   */
  public final PriceModel mTotalPrice;
  public final PricePerUnit mPricePerUnit;
  public final boolean mIsVisible;

  public UsageCategoryModel(UsageType usageType, double value, UnitType unitType, PriceModel totalPrice
          , PricePerUnit pricePerUnit, boolean isVisible) {

    mUsageType = usageType;
    mValue = value;
    mUnitType = unitType;
    mTotalPrice = totalPrice;
    mPricePerUnit = pricePerUnit;
    mIsVisible = isVisible;
  }
}
