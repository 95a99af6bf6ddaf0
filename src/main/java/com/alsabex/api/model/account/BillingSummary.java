/*
 * Billing cycle with a recurring price and a total price. Its fields are not final, so they can be
 * reassigned after construction.
 */
package com.alsabex.api.model.account;

public final class BillingSummary {
  public BillingCycle billingCycle;
  public PriceModel   recurringPrice;
  public PriceModel   totalPrice;


  public BillingSummary(BillingCycle billingCycle,
                        PriceModel   recurringPrice,
                        PriceModel   totalPrice) {
    this.billingCycle   = billingCycle;
    this.recurringPrice = recurringPrice;
    this.totalPrice     = totalPrice;
  }
}
