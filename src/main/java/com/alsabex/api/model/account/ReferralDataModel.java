/*
 * Serializable referral summary. It holds a status code, the current and old referral codes,
 * discount and waive prices, bonus data for the referrer and for the first referral with their
 * recurrence flags, the list of referrals, and share texts kept in the nested ShareDetails.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;
import java.util.List;

public class ReferralDataModel implements Serializable {

  /**
   * Fixed value shared with the other serializable models here. Changing it makes instances
   * serialized earlier fail to deserialize with InvalidClassException.
   */
  private static final long serialVersionUID = 1534204800L;

  public final int statusCode;
  public final String referralCode;
  public final PriceModel discountPrice;
  public final PriceModel waivePrice;
  public final BasicDataModel bonusDataModel;
  public final BasicDataModel firstReferralBonusDataModel;
  public final boolean isRecurrent;
  public final boolean firstReferralIsRecurrent;
  public final List<ReferralModel> referralModelList;
  public final ShareDetails shareDetails;
  public final String oldReferralCode;

  /**
   * Argument order differs from field order: waivePrice comes second to last, after shareDetails,
   * and has the same type as discountPrice, so swapping the two still compiles.
   */
  public ReferralDataModel(
          int statusCode,
          String referralCode,
          PriceModel discountPrice,
          BasicDataModel bonusDataModel,
          boolean isRecurrent,
          BasicDataModel firstReferralBonusDataModel,
          boolean firstReferralIsRecurrent,
          List<ReferralModel> referralModelList,
          ShareDetails shareDetails,
          PriceModel waivePrice,
          String oldReferralCode) {

    this.statusCode = statusCode;
    this.referralCode = referralCode;
    this.discountPrice = discountPrice;
    this.bonusDataModel = bonusDataModel;
    this.firstReferralBonusDataModel = firstReferralBonusDataModel;
    this.referralModelList = referralModelList;
    this.shareDetails = shareDetails;
    this.isRecurrent = isRecurrent;
    this.firstReferralIsRecurrent = firstReferralIsRecurrent;
    this.waivePrice = waivePrice;
    this.oldReferralCode = oldReferralCode;
  }

  /**
   * A nested Serializable type, so it is written along with the outer object; it holds social and
   * plain share descriptions.
   */
  public static class ShareDetails implements Serializable {

    private static final long serialVersionUID = 1534204800L;

    public final String facebookTitle;
    public final String facebookDescription;
    public final String normalDescription;

    public ShareDetails(
            String facebookTitle,
            String facebookDescription,
            String normalDescription) {

      this.facebookTitle = facebookTitle;
      this.facebookDescription = facebookDescription;
      this.normalDescription = normalDescription;
    }
  }
}
