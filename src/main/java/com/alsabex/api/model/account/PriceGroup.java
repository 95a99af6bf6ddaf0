/*
 * Named price group made of a total price, a name and its charge items. The price is not summed
 * from the items.
 */
package com.alsabex.api.model.account;

import java.util.List;

public final class PriceGroup {
  public final PriceModel       price;
  public final String           name;
  public final List<ChargeItem> items;


  public PriceGroup(PriceModel price, String name, List<ChargeItem> items) {
    this.price  = price;
    this.name   = name;
    this.items  = items;
  }
}
