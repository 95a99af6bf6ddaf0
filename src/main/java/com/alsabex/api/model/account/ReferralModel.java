/*
 * Serializable record of one referral: the account number, the bonus data amount, whether the
 * bonus was added, whether the referral is valid, and the date it was added.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;
import java.util.Date;

public class ReferralModel implements Serializable {

  private static final long serialVersionUID = 1534204800L;

  public final String accountNumber;
  public final int bonusDataValue;
  public final UnitType bonusDataUnit;
  public final boolean bonusAdded;
  public final boolean valid;
  public final Date addedDate;

  public ReferralModel(
          String accountNumber,
          int bonusDataValue,
          boolean bonusAdded,
          boolean valid,
          Date addedDate) {

    // The unit is always kilobyte and is not a parameter, so a bonusDataValue of 1024 reads as
    // 1024 kilobytes.
    this.bonusDataUnit = UnitType.kilobyte;
    this.accountNumber = accountNumber;
    this.bonusDataValue = bonusDataValue;
    this.bonusAdded = bonusAdded;
    this.valid = valid;
    this.addedDate = addedDate;
  }
}
