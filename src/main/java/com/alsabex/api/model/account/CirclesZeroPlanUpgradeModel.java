/*
 * Immutable content for a plan upgrade screen. It holds the banner image URL, title, subtitle and
 * button title, an error header and message for the no-card case, and an UpgradePlanDetailsModel
 * with the plan details.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;

public class CirclesZeroPlanUpgradeModel implements Serializable {

    public final String bannerImageUrl;
    public final String title;
    public final String subTitle;
    public final String noCardErrorHeader;
    public final String noCardErrorMessage;
    public final String buttonTitle;
    public final UpgradePlanDetailsModel mUpgradePlanDetailsModel;

    /**
     * All values are stored as passed, with no null checks.
     */
    public CirclesZeroPlanUpgradeModel(String bannerImageUrl, String title, String subTitle, String noCardErrorHeader, String noCardErrorMessage, String buttonTitle, UpgradePlanDetailsModel upgradePlanDetailsModel) {
        this.bannerImageUrl = bannerImageUrl;
        this.title = title;
        this.subTitle = subTitle;
        this.noCardErrorHeader = noCardErrorHeader;
        this.noCardErrorMessage = noCardErrorMessage;
        this.buttonTitle = buttonTitle;
        mUpgradePlanDetailsModel = upgradePlanDetailsModel;
    }
}
