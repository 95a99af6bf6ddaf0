/*
 * Immutable bundle of the profile, referral, plan and customize-data models, all required and
 * non-null; the data class supplies equality and copy over these four fields.
 */
package com.alsabex.selfcare.data.model

import com.alsabex.api.model.account.ReferralDataModel
import com.alsabex.api.model.account.UserPlanModel
import com.alsabex.api.model.account.UserProfileModel

data class OnboardingScreenDataModel(
        val userProfileModel: UserProfileModel,
        val referralDataModel: ReferralDataModel,
        val userPlanModel: UserPlanModel,
        val customizeDataModel: CustomizeDataModel
)
