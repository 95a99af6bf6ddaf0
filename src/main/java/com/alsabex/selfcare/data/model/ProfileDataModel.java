/*
 * Wraps the user profile model as a data model, and the reference cannot change once set.
 */
package com.alsabex.selfcare.data.model;

import com.alsabex.api.model.account.UserProfileModel;

public class ProfileDataModel extends BaseDataModel
{
    public final UserProfileModel userProfileModel;

    public ProfileDataModel(UserProfileModel userProfileModel) {
        this.userProfileModel = userProfileModel;
    }
}
