/*
 * Plan details: a basic plan, a set of plan prices, a list of add-on usage values, a plan switch
 * catalog and priced extra items, plus an optional bill history.
 */
package com.alsabex.api.model.account;

import java.util.List;

public final class PlanDetails {
  public final BasicPlanModel basicPlan;
  public final PlanPriceSet   planPrices;
  public final List<UsageValue> addonGroups;
  public final PriceCatalog         planSwitch;
  public final ItemsWithPrice extraItems;
  /**
   * The only non-final field and not a constructor parameter, so it stays null until a caller
   * assigns it.
   */
  public BillHistoryModel billHistory;


  public PlanDetails(BasicPlanModel     basicPlan,
                     PlanPriceSet       planPrices,
                     List<UsageValue> addonGroups,
                     PriceCatalog             planSwitch,
                     ItemsWithPrice     extraItems) {
    this.basicPlan  = basicPlan;
    this.planPrices = planPrices;
    this.addonGroups= addonGroups;
    this.planSwitch = planSwitch;
    this.extraItems = extraItems;
  }
}
