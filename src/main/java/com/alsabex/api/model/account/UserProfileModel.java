/*
 * Serializable user profile holding names, address, email, card info, plan name, account status,
 * termination and suspension dates, lockdown state, roaming cap and several feature models. Most
 * fields are final and set once by the constructor. The nickname, avatar id, roaming cap, port-in
 * flag, service instance number and lockdown model are public and mutable. getFullName builds a
 * display name from the first and last names only.
 */
package com.alsabex.api.model.account;

import android.text.TextUtils;

import com.alsabex.api.model.circlesswitch.CirclesSwitchModel;
import com.alsabex.api.model.circleszero.CirclesZeroModel;
import com.alsabex.api.model.circleszero.RoamingIDDModel;

import java.io.Serializable;
import java.util.Date;

public class UserProfileModel implements Serializable {

  private static final long serialVersionUID = 1534204800L;
  public final String mFirstName;
  private final String mMiddleName;
  public final String mLastName;
  public final AddressModel mAddress;
  public final EmailModel mEmail;
  public final CreditCardInfo mCreditCardInfo;
  public final String mPlanName;
  public final String mAccountStatus;
  public final Date mTerminationDate;
  public final Date suspensionEndDate;
  public final GameBannerModel mGameBannerModel;
  public final CirclesSwitchModel mCirclesSwitchModel;
  public final AccountAccessibilityModel mAccountAccessibilityModel;

  /**
   * Nickname and avatar id are not constructor parameters, so they stay null until assigned, and
   * getNickName returns null before then.
   */
  public String mNickName;
  public String mAvatarId;
  public PriceModel roamingCapAmount;
  public boolean showPortIn;
  public String serviceInstanceNumber;
  public LockdownModel lockdownModel;


  public final BoostRewards mBoostRewards;
  private final CirclesZeroModel mCirclesZeroModel;
  private final RoamingIDDModel mRoamingIDDModel;

  /**
   * f, m and l become the first, middle and last names; paidStatus fills mAccountStatus and
   * bannerModel fills mGameBannerModel.
   */
  public UserProfileModel(
          String f,
          String m,
          String l,
          EmailModel email, AddressModel address,

          CreditCardInfo creditCardInfo,
          LockdownModel lockdownModel,

          boolean showPortIn,
          PriceModel roamingCapAmount,

          String serviceInstanceNumber,
          String planName,

          Date terminationDate,
          CirclesSwitchModel circlesSwitchModel,
          BoostRewards boostRewards,
          Date suspensionEndDate,
          CirclesZeroModel circlesZeroModel,
          AccountAccessibilityModel accountAccessibilityModel,
          RoamingIDDModel roamingIDDModel,

          String paidStatus,
          GameBannerModel bannerModel) {
    mFirstName = f;
    mMiddleName = m;
    mLastName = l;
    mAddress = address;
    mEmail = email;
    this.lockdownModel = lockdownModel;
    mCreditCardInfo = creditCardInfo;


    this.showPortIn = showPortIn;
    this.roamingCapAmount = roamingCapAmount;

    this.serviceInstanceNumber = serviceInstanceNumber;
    mPlanName = planName;

    mTerminationDate = terminationDate;
    mCirclesSwitchModel = circlesSwitchModel;
    mBoostRewards = boostRewards;
    this.suspensionEndDate = suspensionEndDate;
    mCirclesZeroModel = circlesZeroModel;
    mAccountAccessibilityModel = accountAccessibilityModel;
    mRoamingIDDModel = roamingIDDModel;
    mAccountStatus = paidStatus;
    mGameBannerModel = bannerModel;
  }

  public final CreditCardInfo getCreditCardInfo() {
    return mCreditCardInfo;
  }

  public final EmailModel getEmail() {
    return mEmail;
  }

  public final String getNickName() {
    return mNickName;
  }

  /**
   * Joins the first and last names with one space when both are non-empty according to
   * TextUtils.isEmpty, which treats null and zero length as empty. For example, Ann and Lee give
   * "Ann Lee", Ann and null give "Ann", null and Lee give "Lee", and two empty parts give an empty
   * string, never null. The middle name is never included, and a part made only of spaces counts
   * as present.
   */
  public final String getFullName() {
    String f = mFirstName;
    String l = mLastName;
    // Starting from an empty string keeps the result non-null when neither name is present.
    String name = "";
    if (!TextUtils.isEmpty(f)) {
      name = f;
      if (!TextUtils.isEmpty(l)) {
        name = f + " " + l;
      }
    } else if (!TextUtils.isEmpty(l)) {
      name = l;
    }
    return name;
  }

  public final CirclesZeroModel getCirclesZeroModel() {
    return mCirclesZeroModel;
  }

  public final RoamingIDDModel getRoamingIDDModel() {
    return mRoamingIDDModel;
  }

  public final GameBannerModel getGameBannerModel() {
    return mGameBannerModel;
  }
}
