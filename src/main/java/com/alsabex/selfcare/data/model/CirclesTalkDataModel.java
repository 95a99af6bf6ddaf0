/*
 * Holds an add-on bundle together with the general add-on list and the boost top-up list. The
 * constructor stores the three references as given, and because the fields are final they cannot
 * be replaced later.
 */
package com.alsabex.selfcare.data.model;

import com.alsabex.api.model.account.AddonBundle;
import com.alsabex.api.model.account.BoostAddonModel;
import com.alsabex.api.model.account.GeneralAddonModel;

import java.util.List;

public class CirclesTalkDataModel extends BaseDataModel
{
    public final AddonBundle mAppUsageModel;
    public final List<GeneralAddonModel> mAddonList;
    public final List<BoostAddonModel> mTopupList;

    public CirclesTalkDataModel(AddonBundle appUsageModel,
                                List<GeneralAddonModel> addonList,
                                List<BoostAddonModel> topupList) {
        mAppUsageModel = appUsageModel;
        mAddonList = addonList;
        mTopupList = topupList;
    }
}
