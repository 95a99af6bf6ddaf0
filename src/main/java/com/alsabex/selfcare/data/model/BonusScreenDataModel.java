/*
 * Gathers what the bonus screen shows. Referral, data usage, leaderboard score, surprise bonuses,
 * history, banner and partner subscriptions are fixed at construction, while the poll and avatar
 * id are set afterwards. getEzLinkSubscription picks one partner subscription out of the list.
 */
package com.alsabex.selfcare.data.model;

import com.alsabex.api.model.account.AvailableBonusModel;
import com.alsabex.api.model.account.BonusBannerModel;
import com.alsabex.api.model.account.BonusHistoryModel;
import com.alsabex.api.model.account.DataUsageModel;
import com.alsabex.api.model.account.LeaderScoreRating;
import com.alsabex.api.model.account.PartnerSubscriptionModel;
import com.alsabex.api.model.account.PollCardModel;
import com.alsabex.api.model.account.ReferralDataModel;

import java.io.Serializable;
import java.util.List;

public class BonusScreenDataModel extends BaseDataModel implements Serializable
{
    public final BonusBannerModel bonusBannerModel;
    public final ReferralDataModel referralDataModel;
    public final DataUsageModel dataUsageModel;
    public final LeaderScoreRating leaderScoreRating;
    public final List<AvailableBonusModel> surpriseBonusList;
    public final List<BonusHistoryModel> bonusHistoryList;
    public final List<PartnerSubscriptionModel> partnerSubscriptionList;
    public PollCardModel pollModel;
    public String avatarId;

    /**
     * The parameters come in a different order from the fields: scoresList fills leaderScoreRating
     * and bannerModel fills bonusBannerModel. pollModel and avatarId stay null until something
     * assigns them.
     */
    public BonusScreenDataModel(ReferralDataModel referralModel, DataUsageModel dataUsageModel,
                                List<BonusHistoryModel> bonusHistoryList, LeaderScoreRating scoresList,
                                List<AvailableBonusModel> surpriseBonusList, BonusBannerModel bannerModel,
                                List<PartnerSubscriptionModel> partnerSubscriptionList) {
        this.referralDataModel = referralModel;
        this.dataUsageModel = dataUsageModel;
        this.bonusHistoryList = bonusHistoryList;
        this.leaderScoreRating = scoresList;
        this.surpriseBonusList = surpriseBonusList;
        this.bonusBannerModel = bannerModel;
        this.partnerSubscriptionList = partnerSubscriptionList;
    }

    /**
     * Returns the first subscription whose partner code equals "partner-ez-link" ignoring case, or
     * null when the list is null or holds no match. Calling equalsIgnoreCase on the literal means
     * a null partner code does not throw.
     */
    public final PartnerSubscriptionModel getEzLinkSubscription() {
        if (partnerSubscriptionList != null) {
            for (PartnerSubscriptionModel subscriptionModel : partnerSubscriptionList) {
                if ("partner-ez-link".equalsIgnoreCase(subscriptionModel.mPartnerCode)) {
                    return subscriptionModel;
                }
            }
        }
        return null;
    }
}
