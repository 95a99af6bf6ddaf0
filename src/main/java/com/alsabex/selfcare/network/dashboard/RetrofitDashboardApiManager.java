package com.alsabex.selfcare.network.dashboard;

/**
 * Holds the keys under which the zipped dashboard API responses are collected.
 */
public class RetrofitDashboardApiManager {

    final static String logPrefix = RetrofitDashboardApiManager.class.getCanonicalName();

    public RetrofitDashboardApiManager() {
    }

    // the order must match the order of the zipped responses
    enum ApiConstants {
        /**
         * Each name becomes a response map key after lower-casing, so a rename or reorder here
         * changes which response lands under which key.
         */
        availableBonusGetApi, dataUsageDetailsGet, boostAddOnGet, boostAddonHistoryGet
        , earnedBonusGetApi, appAnalyticsGetApi, referralCodeGetApi, bonusBreakupGetApi, useProfileDetailsGet
        , userPlanDetailsGet, profileDetailsGet
    }
}
