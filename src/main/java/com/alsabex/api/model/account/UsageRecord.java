/*
 * A single usage record holding an amount, unit, description, label and date, ordered by its date.
 */
package com.alsabex.api.model.account;

import java.util.Date;

public final class UsageRecord implements Comparable {
  private final double amount;
  private final String description;
  private final String label;
  private final UnitType unit;
  private final Date date;


  /**
   * Sorts in time order through Date.compareTo. Both records need a non-null date, and passing
   * anything other than a UsageRecord throws ClassCastException.
   */
  @Override
  public final int compareTo(Object another) {
    UsageRecord that = (UsageRecord) another;
    return this.date.compareTo(that.date);
  }






  public UsageRecord(double amount, String description, String label, UnitType unit, Date date) {
    this.amount       = amount;
    this.description  = description;
    this.label        = label;
    this.unit = unit;
    this.date         = date;
  }
}
