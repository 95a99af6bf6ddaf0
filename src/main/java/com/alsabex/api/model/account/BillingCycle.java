/*
 * Mutable record of a billing period's start, end and current dates, all public. getEndDate
 * returns the same Date object held in mEndDate, so changes made through it show up here.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;
import java.util.Date;

public class BillingCycle implements Serializable {

    private static final long serialVersionUID = 1534204800L;
    public Date mStartDate;
    public Date mEndDate;
    public Date mCurrentDate;

    public BillingCycle(Date startDate, Date endDate, Date currentDate) {
        mStartDate = startDate;
        mEndDate = endDate;
        mCurrentDate = currentDate;
    }

    public final Date getEndDate() {
        return mEndDate;
    }
}
