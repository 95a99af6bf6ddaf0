/*
 * A named count tagged with an item category; the count is a plain int with no range check.
 */
package com.alsabex.api.model.account;

public final class TaggedCount {
  public final String name;
  public final int count;
  public final ItemCategory category;


  public TaggedCount(String name, int count, ItemCategory category) {
    this.name     = name;
    this.count    = count;
    this.category = category;
  }
}
