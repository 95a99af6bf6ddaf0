/*
 * Holds a data screen page, an optional feed page and the user's profile.
 */
package com.alsabex.selfcare.data.model;

import com.alsabex.api.model.account.DataScreenPageModel;
import com.alsabex.api.model.account.UserProfileModel;

import java.io.Serializable;

public class DataScreenDashBoardModel extends BaseDataModel implements Serializable
{
    public final DataScreenPageModel mFeedDataScreenPageModel;
    public final DataScreenPageModel mDataScreenPageModel;
    public UserProfileModel mProfileModel;

    public DataScreenDashBoardModel(DataScreenPageModel feedDataScreenPageModel, DataScreenPageModel dataScreenPageModel,
                                    UserProfileModel profileModel) {
        mFeedDataScreenPageModel = feedDataScreenPageModel;
        mDataScreenPageModel = dataScreenPageModel;
        mProfileModel = profileModel;
    }

    /**
     * Single-page form. The final feed field still has to be assigned, so it is set to null, and
     * mProfileModel stays null.
     */
    public DataScreenDashBoardModel(DataScreenPageModel pageModel){
        mFeedDataScreenPageModel = null;
        mDataScreenPageModel = pageModel;
    }
}
