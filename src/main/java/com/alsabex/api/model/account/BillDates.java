/*
 * The three dates of a bill period: start, end and renewal. They are kept in final fields with no
 * ordering or null check.
 */
package com.alsabex.api.model.account;

import java.util.Date;

public final class BillDates {
  public final Date startDate;
  public final Date endDate;
  public final Date renewalDate;


  public BillDates(Date startDate, Date endDate, Date renewalDate) {
    this.startDate    = startDate;
    this.endDate      = endDate;
    this.renewalDate  = renewalDate;
  }
}
