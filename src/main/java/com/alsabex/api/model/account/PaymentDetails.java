/*
 * Payment period model built from three nested holders. DateRange gives the cycle's start and the
 * next cycle's commence date, PriceHolder wraps one price, and AddonSet carries call, data and sms
 * add-on slots. The outer constructor stores these alongside the title, description, first-cycle
 * flag and day count, copying nothing and validating nothing.
 */
package com.alsabex.api.model.account;

import java.util.Date;

/**
 * Payment period details: the billing cycle, the activation and current dates and the bill
 * processing days, stored separately and not checked against each other.
 */
public final class PaymentDetails {
  public final DateRange     billCycle;
  public final PriceHolder     priceHolder;
  public final Date startDate;
  /**
   * A plain day count with no unit conversion; a zero or negative value is not rejected.
   */
  public final int durationDays;
  public final Date currentDate;
  /**
   * Supplied by the caller and not worked out from the dates.
   */
  public final boolean firstBillCycle;
  public final String title;
  public final String description;
  public final AddonSet addons;


  public PaymentDetails(DateRange     billCycle,
                        PriceHolder     priceHolder,
                        Date startDate,
                        int durationDays,
                        Date currentDate,
                        boolean firstBillCycle,
                        String title,
                        String description,
                        AddonSet addons) {
    this.billCycle   = billCycle;
    this.priceHolder = priceHolder;
    this.startDate        = startDate;
    this.durationDays     = durationDays;
    this.currentDate      = currentDate;
    this.firstBillCycle   = firstBillCycle;
    this.title            = title;
    this.description      = description;
    this.addons     = addons;
  }




  /**
   * Single-field wrapper, so the price is read one level down as priceHolder.price.
   */
  public static final class PriceHolder {
    public final PriceModel price;


    public PriceHolder(PriceModel price) {
      this.price = price;
    }
  }




  /**
   * Start of the billing cycle and the date the next one commences, with no order check.
   */
  public static final class DateRange {
    public final Date startDate;
    public final Date commenceDate;


    public DateRange(Date startDate, Date commenceDate) {
      this.startDate    = startDate;
      this.commenceDate = commenceDate;
    }
  }




  /**
   * The constructor checks no slot, so any of the three may arrive null and readers must handle
   * that.
   */
  public static final class AddonSet {
    public final ExtraAddonModel callAddon;
    public final ExtraAddonModel dataAddon;
    public final ExtraAddonModel smsAddon;


    public AddonSet(ExtraAddonModel callAddon, ExtraAddonModel dataAddon,
                    ExtraAddonModel smsAddon) {
      this.callAddon = callAddon;
      this.dataAddon = dataAddon;
      this.smsAddon  = smsAddon;
    }
  }
}
