/*
 * Three basic plan slots, first, second and third, with one shared price. The price is stored as
 * given rather than derived from the plans.
 */
package com.alsabex.api.model.account;

public final class PlanPriceSet {
  public final BasicPlanModel firstPlan;
  public final BasicPlanModel secondPlan;
  public final BasicPlanModel thirdPlan;
  public final PriceModel     price;


  public PlanPriceSet(BasicPlanModel firstPlan,
                      BasicPlanModel secondPlan,
                      BasicPlanModel thirdPlan,
                      PriceModel     price) {
    this.firstPlan  = firstPlan;
    this.secondPlan = secondPlan;
    this.thirdPlan  = thirdPlan;
    this.price      = price;
  }
}
