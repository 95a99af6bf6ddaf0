/*
 * Pairs a price with a display label, both fixed at construction.
 */
package com.alsabex.api.model.account;

public final class PricedLabel {
  public final PriceModel price;
  public final String     label;


  public PricedLabel(PriceModel price, String label) {
    this.price = price;
    this.label = label;
  }
}
