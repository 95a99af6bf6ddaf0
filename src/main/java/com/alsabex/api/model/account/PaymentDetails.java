package com.alsabex.api.model.account;

import java.util.Date;

/**
 * Payment period details; the start, end and durationDays are stored separately and not checked
 * against each other.
 */
public final class PaymentDetails {
  public final DateRange     dateRange;
  public final PriceHolder     priceHolder;
  public final Date startDate;
  public final int durationDays;
  public final Date endDate;
  public final boolean isActive;
  public final String title;
  public final String description;
  public final AddonSet addons;


  public PaymentDetails(DateRange     dateRange,
                        PriceHolder     priceHolder,
                        Date startDate,
                        int durationDays,
                        Date endDate,
                        boolean isActive,
                        String title,
                        String description,
                        AddonSet addons) {
    this.dateRange   = dateRange;
    this.priceHolder = priceHolder;
    this.startDate        = startDate;
    this.durationDays     = durationDays;
    this.endDate          = endDate;
    this.isActive   = isActive;
    this.title            = title;
    this.description      = description;
    this.addons     = addons;
  }




  /**
   * Wraps a single price.
   */
  public static final class PriceHolder {
    public final PriceModel price;


    public PriceHolder(PriceModel price) {
      this.price = price;
    }
  }




  /**
   * Start and end dates with no order check.
   */
  public static final class DateRange {
    public final Date startDate;
    public final Date endDate;


    // The byte parameter only distinguishes this public overload from the private one.
    public DateRange(Date startDate, Date endDate, byte unused) {
      this(startDate, endDate);
    }

    /**
     * Only the public overload reaches this constructor from outside.
     */
    private DateRange(Date startDate, Date endDate) {
      this.startDate  = startDate;
      this.endDate    = endDate;
    }
  }




  /**
   * Call, data and SMS addons for the payment period.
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
