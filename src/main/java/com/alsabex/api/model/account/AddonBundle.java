/*
 * Holds a billing summary with two add-on lists, general and boost, and a flag that marks the
 * bundle as required. The constructor stores each reference as given, in final fields.
 */
package com.alsabex.api.model.account;

import java.util.List;

public final class AddonBundle {
  public final boolean              isRequired;
  public final BillingSummary       billingSummary;
  public final List<GeneralAddonModel> generalAddons;
  public final List<BoostAddonModel> boostAddons;


  public AddonBundle(boolean isRequired,
                     BillingSummary        billingSummary,
                     List<GeneralAddonModel> generalAddons,
                     List<BoostAddonModel>   boostAddons) {
    this.isRequired     = isRequired;
    this.billingSummary = billingSummary;
    this.generalAddons  = generalAddons;
    this.boostAddons    = boostAddons;
  }
}
