/*
 * Immutable container that groups usage entries, a bill summary, the user profile and three
 * expandable bill models for breakdown, refund and instant charges, all set once in the
 * constructor.
 */
package com.alsabex.selfcare.data.model;

import com.alsabex.api.model.account.BillSummary;
import com.alsabex.api.model.account.UsageEntry;
import com.alsabex.api.model.account.UserProfileModel;
import com.alsabex.selfcare.ui.timeline.cardcontainer.BillExpandableDataModel;

import java.util.List;

public class TimelineDataModel extends BaseDataModel {

    private final List<UsageEntry> mUsageHistoryList;

    public final BillSummary mBillHistoryContainer;

    public final UserProfileModel mUserProfileModel;

    public final BillExpandableDataModel mBillBreakdownDataModel;

    public final BillExpandableDataModel mBillRefundDataModel;

    public final BillExpandableDataModel mBillInstantChargesDataModel;

    /**
     * Stores each argument as given, including null; the usage list is not copied.
     */
    public TimelineDataModel(List<UsageEntry> usageEntryList, BillSummary billSummary,
                             UserProfileModel userProfileModel, BillExpandableDataModel breakdownModel,
                             BillExpandableDataModel refundDataModel,
                             BillExpandableDataModel instantChargesDataModel) {
        mUsageHistoryList = usageEntryList;
        mBillHistoryContainer = billSummary;
        mUserProfileModel = userProfileModel;
        mBillBreakdownDataModel = breakdownModel;
        mBillRefundDataModel = refundDataModel;
        mBillInstantChargesDataModel = instantChargesDataModel;
    }

    /**
     * Returns the same object as the public mBillHistoryContainer field.
     */
    public final BillSummary getBillHistoryContainer() {
        return mBillHistoryContainer;
    }
}
