package com.alsabex.api.model.account;

/**
 * A count with minimum and maximum prices.
 */
public final class IntPriceRange {
  public final int        count;
  public final PriceModel minPrice;
  public final PriceModel maxPrice;


  public IntPriceRange(int count, PriceModel minPrice, PriceModel maxPrice) {
    this.count    = count;
    this.minPrice = minPrice;
    this.maxPrice = maxPrice;
  }
}
