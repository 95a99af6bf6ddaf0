/*
 * Immutable, serializable description of a partner subscription: a subscribed flag, partner code
 * and display texts, platform deeplinks, a button title, a last-update date, and the current-cycle
 * and total-bonus models. The nested Deeplinks holds one Deeplink per platform, and each Deeplink
 * pairs an app link with a store link. The constructor stores each argument as given.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;
import java.util.Date;

public class PartnerSubscriptionModel implements Serializable {

    public final boolean mIsSubscribed;
    public final String mPartnerCode;
    public final String mName;
    public final String mTitle;
    public final String mSubtitle;
    public final String mDescription;
    public final String mDisclaimer;
    /**
     * Carries separate link pairs for Android and iOS in one object.
     */
    public final Deeplinks mDeeplink;
    public final String mButtonTitle;
    public final Date mLastUpdatedDate;
    public final PartnerCurrentCycleModel mPartnerCurrentCycleModel;
    public final PartnerTotalBonusModel mPartnerTotalBonusModel;

    public PartnerSubscriptionModel(final boolean isSubscribed,
                                    final String partnerCode,
                                    final String name,
                                    final String title,
                                    final String subtitle,
                                    final String description,
                                    final String disclaimer,
                                    final Deeplinks deeplink,
                                    final String buttonTitle,
                                    final Date lastUpdatedDate,
                                    final PartnerCurrentCycleModel partnerCurrentCycleModel,
                                    final PartnerTotalBonusModel partnerTotalBonusModel) {
        mIsSubscribed = isSubscribed;
        mPartnerCode = partnerCode;
        mName = name;
        mTitle = title;
        mSubtitle = subtitle;
        mDescription = description;
        mDisclaimer = disclaimer;
        mDeeplink = deeplink;
        mButtonTitle = buttonTitle;
        mLastUpdatedDate = lastUpdatedDate;
        mPartnerCurrentCycleModel = partnerCurrentCycleModel;
        mPartnerTotalBonusModel = partnerTotalBonusModel;
    }

    /**
     * Per-platform container; either field may be null, since the constructor does not check.
     */
    public static class Deeplinks implements Serializable {

        public final Deeplink androidDeeplink;
        public final Deeplink iosDeeplink;

        public Deeplinks(final Deeplink androidDeeplink, final Deeplink iosDeeplink) {
            this.androidDeeplink = androidDeeplink;
            this.iosDeeplink = iosDeeplink;
        }
    }

    /**
     * Pairs an app link with a store link as plain strings, neither validated nor parsed here.
     */
    public static class Deeplink implements Serializable {

        public final String appLink;
        public final String storeLink;

        public Deeplink(final String appLink, final String storeLink) {
            this.appLink = appLink;
            this.storeLink = storeLink;
        }
    }
}
