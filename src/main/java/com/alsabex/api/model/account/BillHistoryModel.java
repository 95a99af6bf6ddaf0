/*
 * Immutable bill entry carrying amounts, dates and type, ordered newest first by bill date so a
 * sorted list runs from latest to oldest. Only isPaidForOutstandingBillsDialog stays mutable, and
 * it starts false. A few fields have getters; the rest are public final.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;
import java.util.Date;

public class BillHistoryModel implements Serializable, Comparable {
    public boolean isPaidForOutstandingBillsDialog = false;

    @Override
    public int compareTo(Object o) {
        Date cmpDate2 = ((BillHistoryModel) o).mDate;
        Date cmpDate1 = mDate;
        if (cmpDate1 == null || cmpDate2 == null) {
            return 0;
        }
        if (cmpDate1.getTime() > cmpDate2.getTime()) {
            return -1;
        }
        if (cmpDate1.getTime() == cmpDate2.getTime()) {
            return 0;
        }
        return 1;
    }

    public final PriceModel getPrice() {
        return mPrice;
    }

    public final String getId() {
        return mId;
    }

    public final PriceModel getPaid() {
        return mPaid;
    }

    public final PriceModel getPayNowPrice() {
        return mPayNowPrice;
    }

    public final BillType getBillType() {
        return mBillType;
    }

    public final PriceModel mPrice;
    public final Date mDate;
    public final String mId;
    public final PriceModel mPaid;
    public final String mLabel;
    public final PriceModel mCorrectedPrice;
    private final PriceModel mAdjustedFromPrice;
    private final PriceModel mAdjustedToPrice;
    public final PriceModel mPayNowPrice;
    public final BillType mBillType;
    public final Date mEndDate;
    public final Date mStartDate;
    public final boolean showPrice;
    private final boolean mView;

    /**
     * Arguments map to fields by name rather than by field order: correctedAmount feeds
     * mCorrectedPrice and payNow feeds mPayNowPrice. adjustedFrom and adjustedTo are kept in
     * private fields that have no accessor.
     */
    public BillHistoryModel(PriceModel price, Date date, String id, PriceModel paid,
                            boolean view, BillType billType, String label, PriceModel correctedAmount,
                            PriceModel adjustedFrom, PriceModel adjustedTo, boolean showPrice,
                            PriceModel payNow, Date startDate, Date endDate) {
        mPrice = price;
        mDate = date;
        mId = id;
        mPaid = paid;
        mView = view;
        mLabel = label;
        mBillType = billType;
        mCorrectedPrice = correctedAmount;
        mAdjustedFromPrice = adjustedFrom;
        mAdjustedToPrice = adjustedTo;
        this.showPrice = showPrice;
        mPayNowPrice = payNow;
        mStartDate = startDate;
        mEndDate = endDate;
    }

}
