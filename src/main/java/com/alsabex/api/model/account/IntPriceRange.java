package com.alsabex.api.model.account;

/**
 * An instalment plan: number of months with the upfront and the monthly price.
 */
public final class IntPriceRange {
  public final int        months;
  public final PriceModel upfrontPrice;
  public final PriceModel monthlyPrice;


  public IntPriceRange(int months, PriceModel upfrontPrice, PriceModel monthlyPrice) {
    this.months       = months;
    this.upfrontPrice = upfrontPrice;
    this.monthlyPrice = monthlyPrice;
  }
}
