package com.alsabex.selfcare.data.model;

import com.alsabex.api.model.account.UsageRecord;

import java.util.List;

/**
 * Holds the usage record history list as given; it is not copied.
 */
public class BillUsageRecordDataModel extends BaseDataModel
{
    public List<UsageRecord> mUsageRecordHistoryList;

    public BillUsageRecordDataModel(List<UsageRecord> usageRecordHistoryList) {
        mUsageRecordHistoryList = usageRecordHistoryList;
    }
}
