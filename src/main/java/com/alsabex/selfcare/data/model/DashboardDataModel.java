/*
 * Mutable bundle of the dashboard's data: usage, profile, plan, boost history, analytics, roaming
 * rates, referral card, banner, birthday bonuses and top-ups. No constructor takes values, so
 * callers assign the public fields directly, and any field left unset stays null. Four of the
 * fields also have getters.
 */
package com.alsabex.selfcare.data.model;

import com.alsabex.api.model.account.AvailableBonusModel;
import com.alsabex.api.model.account.BonusBannerModel;
import com.alsabex.api.model.account.BoostAddonModel;
import com.alsabex.api.model.account.DataUsageModel;
import com.alsabex.api.model.account.OtherUsageModel;
import com.alsabex.api.model.account.RoamingRatesModel;
import com.alsabex.api.model.account.UserPlanModel;
import com.alsabex.api.model.account.UserProfileModel;
import com.alsabex.api.model.analytics.AppAnalyticsModel;

import java.util.List;

public class DashboardDataModel extends BaseDataModel
{
    /**
     * Declared again because serialVersionUID applies per class. This value governs this class's
     * serialized form separately from BaseDataModel's.
     */
    private static final long serialVersionUID = 1534204800L;

    public DataUsageModel mDataUsageModel;
    public OtherUsageModel mUsageModel;
    public UserProfileModel mProfileModel;
    public UserPlanModel mPlanModel;
    public List<BoostAddonModel> mBoostHistoryList;
    public AppAnalyticsModel mAppAnalyticsModel;
    public RoamingRatesModel mProfileRoamingModel;
    public ReferralCardModel mReferralCardModel;
    public BonusBannerModel bonusBannerModel;
    public List<AvailableBonusModel> birthdayBonusList;

    public List<BoostAddonModel> mTopupList;

    public final DataUsageModel getDataUsageModel() {
        return mDataUsageModel;
    }

    public final OtherUsageModel getUsageModel() {
        return mUsageModel;
    }

    public final UserProfileModel getProfileModel() {
        return mProfileModel;
    }

    public final UserPlanModel getPlanModel() {
        return mPlanModel;
    }
}
