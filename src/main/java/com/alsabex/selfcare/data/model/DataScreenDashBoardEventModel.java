/*
 * Wraps one data screen event model as a data model, storing the reference the constructor
 * receives.
 */
package com.alsabex.selfcare.data.model;

import com.alsabex.api.model.account.DataScreenEventModel;

public class DataScreenDashBoardEventModel extends BaseDataModel
{
    public DataScreenEventModel mDataScreenEventModel;

    public DataScreenDashBoardEventModel(DataScreenEventModel eventModel){
        mDataScreenEventModel = eventModel;
    }
}
