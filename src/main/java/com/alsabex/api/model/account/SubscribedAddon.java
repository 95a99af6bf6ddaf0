/*
 * Serializable snapshot of a user's subscribed add-ons: call, data and sms extra add-ons, general
 * and boost add-on lists, and a bonus. Getters are provided for the three extra add-ons.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;
import java.util.List;

public class SubscribedAddon implements Serializable {

  private static final long serialVersionUID = 1534204800L;

  public final ExtraAddonModel mCallAddon;
  public final ExtraAddonModel mDataAddon;
  public final ExtraAddonModel mSmsAddon;
  public final List<GeneralAddonModel> mGeneralAddonList;
  /**
   * Filled from the boostAddonList parameter and private, so only code inside this class can read
   * it.
   */
  private final List<BoostAddonModel> mTopupAddonList;
  public final BonusModel mBonus;

  public SubscribedAddon(
          ExtraAddonModel callAddon,
          ExtraAddonModel dataAddon,
          ExtraAddonModel smsAddon,
          List<GeneralAddonModel> generalAddonList,
          List<BoostAddonModel> boostAddonList,
          BonusModel bonus) {

    mCallAddon = callAddon;
    mDataAddon = dataAddon;
    mSmsAddon = smsAddon;
    mGeneralAddonList = generalAddonList;
    mTopupAddonList = boostAddonList;
    mBonus = bonus;
  }

  /**
   * Returns the same reference as the public mCallAddon field; getDataAddon and getSmsAddon work
   * the same way for their fields.
   */
  public final ExtraAddonModel getCallAddon() {
    return mCallAddon;
  }

  public final ExtraAddonModel getDataAddon() {
    return mDataAddon;
  }

  public final ExtraAddonModel getSmsAddon() {
    return mSmsAddon;
  }
}
