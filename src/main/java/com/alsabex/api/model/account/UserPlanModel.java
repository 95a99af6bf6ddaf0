/*
 * Serializable view of a user's plan. It holds the basic plan, the current bill, the billing
 * cycle, the subscribed add-ons, an update-forbidden countdown and an auto-boost model, with
 * getters for three of them.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;

public class UserPlanModel implements Serializable {

  private static final long serialVersionUID = 1534204800L;

  public final BasicPlanModel mBasicPlan;
  public final SubscribedAddon mSubscribeAddons;
  public final BillingCycle mBillingCycle;
  public final BillModel mBill;
  /**
   * A raw long supplied by the caller; no unit conversion is done here.
   */
  public final long mUpdateForbiddenCountdown;

  public final AutoBoostModel mAutoBoostModel;

  /**
   * Argument order differs from field order: bill comes before billingCycle and subscribedAddon.
   */
  public UserPlanModel(
          BasicPlanModel basicPlan,
          BillModel bill,
          BillingCycle billingCycle,
          SubscribedAddon subscribedAddon,
          long updateForbiddenCountdown,
          AutoBoostModel autoBoostModel
  ) {
    mBasicPlan = basicPlan;
    mBill = bill;
    mBillingCycle = billingCycle;
    mSubscribeAddons =  subscribedAddon;
    mUpdateForbiddenCountdown = updateForbiddenCountdown;
    mAutoBoostModel = autoBoostModel;
  }

  public final BasicPlanModel getBasicPlan() {
    return mBasicPlan;
  }

  public final BillingCycle getBillingCycle() {
    return mBillingCycle;
  }

  public final SubscribedAddon getSubscribeAddons() {
    return mSubscribeAddons;
  }

}
