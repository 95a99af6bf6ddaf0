package com.alsabex.selfcare.data.model;

import com.alsabex.api.model.account.UsageRecordModel;

import java.util.List;

/**
 * Holds the usage record history list as given; it is not copied.
 */
public class BillUsageRecordDataModel extends BaseDataModel
{
    public List<UsageRecordModel> mUsageRecordHistoryList;

    public BillUsageRecordDataModel(List<UsageRecordModel> usageRecordHistoryList) {
        mUsageRecordHistoryList = usageRecordHistoryList;
    }
}
