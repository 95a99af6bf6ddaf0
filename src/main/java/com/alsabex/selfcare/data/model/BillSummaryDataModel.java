/*
 * Wraps a bill's plan details so they can be passed around as one data model.
 */
package com.alsabex.selfcare.data.model;

import com.alsabex.api.model.account.PlanDetails;

public class BillSummaryDataModel extends BaseDataModel
{
    public PlanDetails mBillDetailsModel;

    public BillSummaryDataModel(PlanDetails billDetails)
    {
        mBillDetailsModel = billDetails;
    }
}
