/*
 * Serializable card model that pairs a referral data model with a leader score rating; both are
 * set once in the constructor.
 */
package com.alsabex.selfcare.data.model;

import com.alsabex.api.model.account.LeaderScoreRating;
import com.alsabex.api.model.account.ReferralDataModel;

import java.io.Serializable;

public class ReferralCardModel extends BaseDataModel implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it makes previously serialized forms
     * unreadable.
     */
    private static final long serialVersionUID = 1534204800L;

    public final ReferralDataModel referralDataModel;

    public final LeaderScoreRating leaderScoreRating;

    public ReferralCardModel(ReferralDataModel referralDataModel, LeaderScoreRating leaderScoreRating) {
        this.referralDataModel = referralDataModel;
        this.leaderScoreRating = leaderScoreRating;
    }
}
