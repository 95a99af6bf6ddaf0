/*
 * Groups a list of boost models with one price. The price is stored as given, not computed from
 * the items.
 */
package com.alsabex.api.model.account;

import java.util.List;

public final class ItemsWithPrice {
  public final List<BoostModel> items;
  public final PriceModel       price;


  public ItemsWithPrice(List<BoostModel> items, PriceModel price) {
    this.items = items;
    this.price = price;
  }
}
