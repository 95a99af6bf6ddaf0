/*
 * Wraps one data screen card model as a data model, storing it as given.
 */
package com.alsabex.selfcare.data.model;

import com.alsabex.api.model.account.DataScreenCardModel;

public class DataScreenDashBoardCardModel extends BaseDataModel
{
    public DataScreenCardModel mDataScreenCardModel;

    public DataScreenDashBoardCardModel(DataScreenCardModel cardModel){
        mDataScreenCardModel = cardModel;
    }
}
