/*
 * Serializable usage meter: amounts left and used as ints in a given unit, the usage type, a
 * section minimum, a prorated flag and a description. Getters are provided for left, used and
 * unit.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;

public class UsageDataModel implements Serializable {

  private static final long serialVersionUID = 1534204800L;

  /**
   * Left and used are stored separately; neither is computed from the other.
   */
  public final int mLeft;
  public final int mUsed;
  public final UnitType mUnitType;
  public final UsageType mUsageType;
  public final int mSectionMinValue;
  public final boolean mIsProrated;
  public final String mDescription;

  /**
   * Short form that delegates to the full constructor with sectionMinValue 0, isProrated false and
   * description null.
   */
  public UsageDataModel(int left, int used, UnitType unitType, UsageType usageType
  ) {
    this(left, used, unitType, usageType, 0, false, null);
  }

  public UsageDataModel(
          int left,
          int used,
          UnitType unitType,
          UsageType usageType,
          int sectionMinValue,
          boolean isProrated,
          String description) {
    mLeft = left;
    mUsed = used;
    mUnitType = unitType;
    mUsageType = usageType;
    mSectionMinValue = sectionMinValue;
    mIsProrated = isProrated;
    mDescription = description;
  }

  public final int getLeft() {
    return mLeft;
  }

  public final int getUsed() {
    return mUsed;
  }

  public final UnitType getUnitType() {
    return mUnitType;
  }
}
