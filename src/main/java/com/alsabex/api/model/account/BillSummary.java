/*
 * Bill breakdown: a headline amount and a total, a primary and a secondary priced group of charge
 * items, a discount, a credit cap, payment details and the bill history, all stored as given.
 */
package com.alsabex.api.model.account;

import java.util.List;

public final class BillSummary {
  public final PriceModel     amount;
  public final PriceGroup         primaryGroup;
  public final List<BillHistoryModel> history;

  public final PricedLabel  discount;
  public final CreditCap creditCap;
  public final PaymentDetails paymentDetails;
  public final PriceGroup         secondaryGroup;
  public final PriceModel     total;

  public BillSummary(PriceModel     amount,
                     PriceGroup         primaryGroup,
                     List<BillHistoryModel> history,
                     PricedLabel  discount,
                     CreditCap creditCap,
                     PaymentDetails paymentDetails,
                     PriceGroup         secondaryGroup,
                     PriceModel     total) {
    // No field is derived from another, and total is not computed from amount, the groups or the
    // discount, so callers must supply values that agree.
    this.amount = amount;
    this.primaryGroup = primaryGroup;
    this.history      = history;
    this.discount     = discount;
    this.creditCap    = creditCap;
    this.paymentDetails = paymentDetails;
    this.secondaryGroup = secondaryGroup;
    this.total          = total;
  }
}
