/*
 * Credit cap state: whether a payment is required, plus the outstanding, payment and paid amounts,
 * with a text form for debugging.
 */
package com.alsabex.api.model.account;

public final class CreditCap {
  public final boolean paymentRequired;
  public final PriceModel    outstandingAmount;
  public final PriceModel    paymentAmount;
  public final PriceModel    paidAmount;


  public CreditCap(
          boolean paymentRequired,
          PriceModel    outstandingAmount,
          PriceModel    paymentAmount,
          PriceModel    paidAmount){
    this.paymentRequired  = paymentRequired;
    this.outstandingAmount= outstandingAmount;
    this.paymentAmount    = paymentAmount;
    this.paidAmount       = paidAmount;
  }


  /**
   * Builds text such as CreditCapModel{paymentRequired=true, outstandingAmount=...}. Each amount
   * is rendered through its own toString, or as null when absent.
   */
  @Override
  public final String toString() {
    return "CreditCapModel{" +
            "paymentRequired="    + paymentRequired +
            ", outstandingAmount="+ outstandingAmount +
            ", paymentAmount="    + paymentAmount +
            ", paidAmount="       + paidAmount +
            '}';
  }
}
