/*
 * Tracks rate-the-app state in the "rate_us_details" store: the user's rating and three activity
 * counters, each read with a default of 0, plus two stage flags. The first stage reads true until
 * its key is written and the second reads false; only the second can be cleared here, and neither
 * stage has a setter in this class.
 */
package com.alsabex.selfcare.data.prefs;

import android.content.Context;

import com.alsabex.database.common.prefs.LocalPreferences;

public final class RateUsDetails extends LocalPreferences {

    public static String firstStage = "first_stage";
    public static String secondStage = "second_stage";
    private static String userRating = "user_rating";
    private static String boostCount = "boost_count";
    private static String chatCount = "chat_count";
    private static String planUpdateCount = "plan_update_count";

    public RateUsDetails(Context context) {
        super(context, "rate_us_details");
    }

    public final int getUserRating() {
        return getInt(userRating, 0);
    }

    public final void setUserRating(int value) {
        putInt(userRating, value);
    }

    public final int getBoostCount() {
        return getInt(boostCount, 0);
    }

    public final void setBoostCount(int value) {
        putInt(boostCount, value);
    }

    public final int getChatCount() {
        return getInt(chatCount, 0);
    }

    public final void setChatCount(int value) {
        putInt(chatCount, value);
    }

    public final int getPlanUpdateCount() {
        return getInt(planUpdateCount, 0);
    }

    public final void setPlanUpdateCount(int value) {
        putInt(planUpdateCount, value);
    }

    /**
     * An unwritten key counts as being in the first stage, so a fresh install starts there.
     */
    public final boolean isFirstStage() {
        return getBoolean(firstStage, true);
    }

    public final boolean isSecondStage() {
        return getBoolean(secondStage, false);
    }

    public final void resetSecondStage() {
        putBoolean(secondStage, false);
    }
}
