/*
 * A name, a double value and the UnitType it is measured in, all final.
 */
package com.alsabex.api.model.account;

public final class UsageValue {
  public final String   name;
  public final double   value;
  public final UnitType unit;


  public UsageValue(String name, double value, UnitType unit) {
    this.name   = name;
    this.value  = value;
    this.unit   = unit;
  }
}
