/*
 * Wraps a list of usage details as a data model. The constructor stores the list reference as
 * given.
 */
package com.alsabex.selfcare.data.model;

import com.alsabex.api.model.account.UsageDetail;

import java.util.List;

public class BillUsageRecordDataModel extends BaseDataModel
{
    public List<UsageDetail> mUsageRecordHistoryList;

    public BillUsageRecordDataModel(List<UsageDetail> usageRecordHistoryList) {
        mUsageRecordHistoryList = usageRecordHistoryList;
    }
}
