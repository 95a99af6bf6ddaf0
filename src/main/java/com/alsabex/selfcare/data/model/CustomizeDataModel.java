/*
 * Holds the user plan, the extra data container and the general add-ons, plus a set of add-on ids
 * built once from that list for membership checks.
 */
package com.alsabex.selfcare.data.model;

import com.alsabex.api.model.account.ExtraDataContainer;
import com.alsabex.api.model.account.GeneralAddonModel;
import com.alsabex.api.model.account.UserPlanModel;

import java.util.HashSet;
import java.util.List;

public class CustomizeDataModel extends BaseDataModel {

    public final HashSet<String> mAvailableAddonIds;
    public UserPlanModel mUserPlanModel;
    public ExtraDataContainer mExtraDataContainer;
    public List<GeneralAddonModel> mGeneralAddonList;

    public CustomizeDataModel(UserPlanModel userPlanModel, ExtraDataContainer extraDataContainer, List<GeneralAddonModel> generalAddons) {
        mUserPlanModel = userPlanModel;
        mExtraDataContainer = extraDataContainer;
        mGeneralAddonList = generalAddons;
        mAvailableAddonIds = new HashSet<>();
        // generalAddons must not be null, because the loop would throw. Duplicate ids collapse
        // into one entry, and reassigning mGeneralAddonList later does not update the set.
        for (GeneralAddonModel generalAddonModel : generalAddons) {
            mAvailableAddonIds.add(generalAddonModel.mId);
        }
    }

    public final List<GeneralAddonModel> getGeneralAddonList() {
        return mGeneralAddonList;
    }
}
