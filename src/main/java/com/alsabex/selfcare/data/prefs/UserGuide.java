/*
 * Decides when the app shows tips, badges, reminders and dialogs, and records which have been
 * shown, all in the "user_guide" store. Most checks combine a stored launch count, raised by
 * incrementLaunchCount, with a shown flag that a matching mark method sets. Periodic checks also
 * cache the current week, month or quarter and clear their flag when it changes. The update and
 * location-permission dialogs follow a Fibonacci schedule of days counted from a stored start day.
 * Several should methods write state while they run, so they are not pure queries.
 */
package com.alsabex.selfcare.data.prefs;

import android.content.Context;

import com.alsabex.database.common.prefs.LocalPreferences;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.data.account.UserPreferences;
import com.alsabex.selfcare.data.settings.ServerSettings;

import java.util.Calendar;

public final class UserGuide extends LocalPreferences {

    public static String freeBoostTip = "free_boost_tip";
    private static String canShowPermissionRequestDialog = "can_show_premission_request_dialog";
    private static String canShowPermissionRequestLastDate = "can_show_permission_request_last_date";
    private static String canShowPermissionRequestDateShown = "can_show_permission_request_date_shown";
    private static String guideIds = "guide_ids";
    private static String roamingAmountDoubleDatatype = "roaming_amount_double_datatype";
    public static String roamingTip = "roaming_tip";
    private static String roamingTipCachedWeek = "roaming_tip_cached_week";
    private static String remainingDataInKilobytes = "remaining_data_in_kilobytes";
    private static String launchCount = "launch_count";
    private static String billResendTip = "bill_resend_tip";
    public static String tooltipCustomizePlan = "tooltip_customize_plan";
    public static String reminderReferralCode = "reminder_referral_code";
    public static String reminderReferralCodeHasTappedShare = "reminder_referral_code_has_tapped_share";
    public static String tooltipLiveChat = "tooltip_live_chat";
    public static String tooltipRoamingSettings = "tooltip_roaming_settings";
    public static String tooltipBoostMonthly = "tooltip_boost_monthly";
    public static String tooltipAutoboostSettings = "tooltip_autoboost_settings";
    public static String reminderPortingApp = "reminder_porting_app";
    private static String reminderPortingAppCachedQuarter = "reminder_porting_app_cached_quarter";
    private static String tooltipPayNow = "tooltip_pay_now";
    private static String tooltipPayNowCachedMonth = "tooltip_pay_now_cached_month";
    private static String tooltipBoostMonthlyCachedMonth = "tooltip_boost_monthly_cached_month";
    private static String proratedDataTip = "prorated_data_tip";
    public static String canShowUpdateAppDialogLastUpdatedDate = "can_show_update_app_dialog_last_updated_date";
    private static String canShowUpdateAppDialog = "can_show_update_app_dialog";
    private static String canShowUpdateAppDialogDateShown = "can_show_update_app_dialog_date_shown";
    public static String boostHistoryCount = "boost_history_count";
    private static String leaderboardRank = "leaderboard_rank";
    public static String leaderboardScreenShown = "leaderboard_screen_shown";
    private static String bonusLeaderboardTip = "bonus_leaderboard_tip";
    public static String bonusActiveBonusesTip = "bonus_active_bonuses_tip";
    private static String bonusReferralCodeTip = "bonus_referral_code_tip";
    private static String reminderReferralCodeCachedQuarter = "reminder_referral_code_cached_quarter";
    private static String roamingAddonBadgeShow = "roaming_addon_badge_show";
    /**
     * The key text starts with a space, and values are stored under exactly that text, so trimming
     * it would read a different entry; the same holds for discoverBadgeShow.
     */
    public static String billPageRevampBadgeShow = " bill_page_revamp_badge_show";
    public static String firstbillProratedToolTip = "firstbill_prorated_tool_tip";
    private static String customizeUpgradeBadgeShow = "customize_upgrade_badge_show";
    private static String discoverBadgeShow = " discover_badge_show";
    private static String bonusLaunchCount = "bonus_launch_count";
    private static String referralCodeEditAvailableTip = "referral_code_edit_available_tip";
    private static String roamingSettingLabel = "roaming_setting_label";
    private static String roamingSettingActivePending = "roaming_setting_active_pending";
    public static String isUnlimitedData = "is_unlimited_data";

    public static String tooltipBoostCirclesZero = "tooltip_boost_circles_zero";

    // Non-telco onboarding tooltips
    private static String nontelcoOnboardingDashboard = "nontelco_onboarding_dashboard";
    private static String nontelcoOnboardingDiscover = "nontelco_onboarding_discover";
    private static String nontelcoDiscoverFilterBadge = "nontelco_discover_filter_badge";

    private static UserGuide instance;

    /**
     * Built on first call from the application context; the public constructor can still make
     * other instances.
     */
    public static UserGuide getInstance() {
        if (instance == null) {
            instance = new UserGuide(AmApplication.getAppContext());
        }
        return instance;
    }

    public UserGuide(Context context) {
        super(context, "user_guide");
    }

    public String getGuideIds() {
        return getString(guideIds);
    }

    /**
     * Appends the id followed by a comma, for example "a," then "a,b,". Nothing checks for
     * duplicates, and no method here removes ids.
     */
    public void addGuideId(String id) {
        String currentIds = getString(guideIds);
        currentIds += id + ",";
        putString(guideIds, currentIds);
    }

    public void setRoamingAmountDouble(double value) {
        putDouble(roamingAmountDoubleDatatype, value);
    }

    /**
     * Reads, adds one and writes back; the launch-based tips compare against exact counts, so each
     * of them matches on a single launch value.
     */
    public void incrementLaunchCount() {
        putInt(launchCount, getInt(launchCount) + 1);
    }

    public void incrementBonusLaunchCount() {
        putInt(bonusLaunchCount, getInt(bonusLaunchCount) + 1);
    }

    // Shows the tip when the roaming amount has grown, at most once a week;
    // a lower amount only refreshes the cached amount.
    public boolean shouldShowRoamingTip(double roamingAmount) {
        // Example: cached 10.0 in week 5. In week 6 an amount of 12 refreshes the cache to 12 and
        // week 6 and returns true; 15 later in week 6 returns false because the week is unchanged;
        // 8 refreshes cache and week but returns false. Zero or negative amounts change nothing.
        double cachedRoamingAmount = getDouble(roamingAmountDoubleDatatype);
        int currentWeek = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
        int cachedWeek = getInt(roamingTipCachedWeek);
        // A stored week of 0 counts as a new week, so the first increase can show the tip.
        boolean shouldResetWeek = cachedWeek == 0 || currentWeek != cachedWeek;
        boolean isIncreased = Double.compare(roamingAmount, cachedRoamingAmount) > 0 && Double.compare(roamingAmount, 0) > 0;
        boolean isDecreased = Double.compare(roamingAmount, cachedRoamingAmount) < 0 && Double.compare(roamingAmount, 0) > 0;
        boolean canShowRoamingTip = !getBoolean(roamingTip);
        if ((isIncreased && shouldResetWeek) || isDecreased) {
            // A decrease also refreshes the week, so a drop followed by a rise in the same week
            // does not show the tip.
            putInt(roamingTipCachedWeek, currentWeek);
            putBoolean(roamingTip, false);
            setRoamingAmountDouble(roamingAmount);
            canShowRoamingTip = true;
        }
        return isIncreased && shouldResetWeek && canShowRoamingTip;
    }

    /**
     * The first call takes yesterday as the start day, so day is 1 and the dialog becomes showable
     * at once. After that it turns on at 1, 2, 3, 5, 8, 13 and so on days after the start, at most
     * once per calendar day through the stored shown day. The returned flag stays true until
     * setCanShowUpdateAppDialog(false) is called.
     */
    public boolean shouldShowUpdateAppDialog() {
        int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        int lastUpdated = getInt(canShowUpdateAppDialogLastUpdatedDate, 0);
        if (lastUpdated == 0) {
            lastUpdated = dayOfYear - 1;
            putInt(canShowUpdateAppDialogLastUpdatedDate, lastUpdated);
        }
        // When the day of year is below the start day, as after a new year, day is not positive
        // and nothing is turned on.
        int day = dayOfYear - lastUpdated;
        int dayShown = getInt(canShowUpdateAppDialogDateShown, 0);
        if (day > 0) {
            if (isFibonacci(day) && dayShown != dayOfYear) {
                putInt(canShowUpdateAppDialogDateShown, dayOfYear);
                setCanShowUpdateAppDialog(true);
            }
        }
        return getBoolean(canShowUpdateAppDialog);
    }

    /**
     * Walks the sequence 1, 1, 2, 3, 5, 8 until a term reaches or passes day. Example: day 4
     * produces 2, 3, then 5, which exceeds 4, so false; day 8 reaches 8, so true. Values below 1
     * return false.
     */
    private static boolean isFibonacci(int day) {
        if (day == 1) {
            return true;
        }

        int previous = 1;
        int current = 1;

        int i = 1;
        while (i <= day) {
            i = previous + current;
            if (i == day) {
                return true;
            } else {
                previous = current;
                current = i;
            }
        }
        return false;
    }

    public void setCanShowUpdateAppDialog(boolean value) {
        putBoolean(canShowUpdateAppDialog, value);
    }

    public boolean isFreeBoostTip() {
        return getBoolean(freeBoostTip);
    }

    public boolean isBonusActiveBonusesTip() {
        return getBoolean(bonusActiveBonusesTip);
    }

    public boolean isBonusReferralCodeTip() {
        return getBoolean(bonusReferralCodeTip);
    }

    public void markBonusReferralCodeTipShown() {
        putBoolean(bonusReferralCodeTip, true);
    }

    public void setRemainingDataInKilobytes(int value) {
        putInt(remainingDataInKilobytes, value);
    }

    public int getRemainingDataInKilobytes() {
        return getInt(remainingDataInKilobytes);
    }

    public boolean isRoamingAddonBadgeShow() {
        return getBoolean(roamingAddonBadgeShow, false);
    }

    public void setRoamingAddonBadgeShow(boolean value) {
        putBoolean(roamingAddonBadgeShow, value);
    }

    public boolean isBillPageRevampBadgeShow() {
        // Defaults to true, unlike the other badge getters here, which default to false.
        return getBoolean(this.billPageRevampBadgeShow, true);
    }

    public boolean isCustomizeUpgradeBadgeShow() {
        return getBoolean(customizeUpgradeBadgeShow, false);
    }

    public void setCustomizeUpgradeBadgeShow(boolean value) {
        putBoolean(customizeUpgradeBadgeShow, value);
    }

    public boolean isLeaderboardScreenShown() {
        return getBoolean(leaderboardScreenShown);
    }

    public boolean isReferralCodeEditAvailable() {
        return getBoolean(referralCodeEditAvailableTip);
    }

    public void setReferralCodeEditAvailable(boolean value) {
        putBoolean(referralCodeEditAvailableTip, value);
    }

    public String getRoamingSettingLabel() {
        return getString(roamingSettingLabel);
    }

    public void setRoamingSettingLabel(String value) {
        putString(roamingSettingLabel, value);
    }

    public boolean isRoamingSettingActivePending() {
        return getBoolean(roamingSettingActivePending, false);
    }

    public void setRoamingSettingActivePending(boolean value) {
        putBoolean(roamingSettingActivePending, value);
    }

    public void markReminderReferralCodeShared() {
        putBoolean(reminderReferralCodeHasTappedShare, true);
    }

    /**
     * True only while the stored launch count is exactly 6 and the tip has not been marked shown.
     */
    public boolean shouldShowCustomizePlanTip() {
        int launches = getInt(launchCount);
        boolean canShowTooltip = !getBoolean(tooltipCustomizePlan);
        return launches == 6 && canShowTooltip;
    }

    public void markCustomizePlanTipShown() {
        putBoolean(tooltipCustomizePlan, true);
    }

    //Reminder to refer friends
    public boolean shouldShowReferralReminder() {
        int launches = getInt(launchCount);
        boolean canShowTooltip = !getBoolean(reminderReferralCode);
        boolean hasTappedShare = getBoolean(reminderReferralCodeHasTappedShare, false);
        int cachedQuarter = getInt(reminderReferralCodeCachedQuarter);
        // The quarter comes from the 0-based month: May gives (4 + 1) / 3 = 1.67, rounded up to 2,
        // and December gives 4.
        int currentQuarter = (int) Math.ceil((Calendar.getInstance().get(Calendar.MONTH) + 1) / (float) 3);
        // A new quarter clears the shown flag, but a recorded tap on share keeps the reminder off
        // in every later quarter.
        if (cachedQuarter == 0 || cachedQuarter != currentQuarter) {
            putInt(reminderReferralCodeCachedQuarter, currentQuarter);
            putBoolean(reminderReferralCode, false);
            canShowTooltip = true;
        }
        // More than 15 launches are needed; unlike the fixed-count tips, this one stays eligible
        // on every later launch.
        return launches > 15 && canShowTooltip && !hasTappedShare;
    }

    public void markReferralReminderShown() {
        putBoolean(reminderReferralCode, true);
    }

    //Reminder to chat live
    public boolean shouldShowLiveChatTip() {
        int launches = getInt(launchCount);
        boolean canShowTooltip = !getBoolean(tooltipLiveChat);
        return launches == 8 && canShowTooltip;
    }

    public boolean shouldShowRoamingSettingsTip() {
        int launches = getInt(launchCount);
        boolean canShowTooltip = !getBoolean(tooltipRoamingSettings);
        return launches == 10 && canShowTooltip;
    }

    public void markRoamingSettingsTipShown() {
        putBoolean(tooltipRoamingSettings, true);
    }

    //Remind to boost / 25th of month and has remaining 1 gb of regular data
    public boolean shouldShowBoostMonthlyTip() {
        // Calendar.MONTH is 0-based, so 1 is added, and a stored 0 can only mean that no month has
        // been cached yet.
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int cachedMonth = getInt(tooltipBoostMonthlyCachedMonth);
        boolean shouldResetMonth = cachedMonth == 0 || currentMonth != cachedMonth;
        boolean canShowTooltip = !getBoolean(tooltipBoostMonthly);
        if (shouldResetMonth) {
            putInt(tooltipBoostMonthlyCachedMonth, currentMonth);
            putBoolean(tooltipBoostMonthly, false);
            canShowTooltip = true;
        }
        int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int remainingDataKilobytes = getInt(remainingDataInKilobytes);
        // 1000 * 1024 = 1,024,000 kilobytes. The tip shows only on the 25th, and only if the value
        // stored by setRemainingDataInKilobytes is below that.
        return dayOfMonth == 25 && canShowTooltip && remainingDataKilobytes < (1000 * 1024);
    }

    public boolean shouldShowAutoboostTip() {
        int launches = getInt(launchCount);
        boolean canShowTooltip = !getBoolean(tooltipAutoboostSettings);
        // Creates a new UserPreferences on each call to read the autoboost limit setting; the tip
        // needs it unchecked and a stored boost history count of 0.
        boolean autoboostDisabled = !(new UserPreferences(AmApplication.getAppContext())).autoboostLimitSetting.isChecked();
        boolean haveNotBoostedYet = getInt(boostHistoryCount, 0) == 0;
        return launches == 4 && canShowTooltip && autoboostDisabled
                && haveNotBoostedYet;
    }

    public void markAutoboostTipShown() {
        putBoolean(tooltipAutoboostSettings, true);
    }

    //Reminder about the porting app, once a quarter
    public boolean shouldShowPortingAppReminder() {
        UserPreferences userPreferences = new UserPreferences(AmApplication.getAppContext());
        int launches = getInt(launchCount);
        boolean isPortIn = userPreferences.isPortIn();
        int cachedQuarter = getInt(reminderPortingAppCachedQuarter);
        int currentQuarter = (int) Math.ceil((Calendar.getInstance().get(Calendar.MONTH) + 1) / (float) 3);
        boolean canShowTooltip = !getBoolean(reminderPortingApp);
        if (cachedQuarter == 0 || cachedQuarter != currentQuarter) {
            putInt(reminderPortingAppCachedQuarter, currentQuarter);
            putBoolean(reminderPortingApp, false);
            canShowTooltip = true;
        }
        // Shown only for port-in users after more than 10 launches, once per quarter until marked
        // shown.
        return launches > 10 && canShowTooltip && isPortIn;
    }

    public void markPortingAppReminderShown() {
        putBoolean(reminderPortingApp, true);
    }

    public boolean shouldShowLocationPermissionRequest() {
        // Returns false before touching any stored date while the server setting is off, so the
        // schedule only starts once the setting is on.
        if (!ServerSettings.getInstance().getBoolean("settings_location_based_service_enable", false)) return false;
        int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        int lastRequestDate = getPermissionRequestLastDate();
        // The first run sets yesterday as the start day and turns the dialog on directly, without
        // waiting for the Fibonacci check.
        if (lastRequestDate == 0) {
            lastRequestDate = dayOfYear - 1;
            setPermissionRequestLastDate(lastRequestDate);
            setCanShowPermissionRequestDialog(true);
        }
        int day = dayOfYear - lastRequestDate;
        int dayShown = getPermissionRequestDateShown();
        if (day > 0) {
            day = day + 7; // shift the Fibonacci schedule by a week
            // With the shift, day 1 tests 8, and days 6, 14 and 27 test 13, 21 and 34, so the gaps
            // between requests grow along the sequence.
            if (isFibonacci(day) && dayShown != dayOfYear) {
                setPermissionRequestDateShown(dayOfYear);
                setCanShowPermissionRequestDialog(true);
            }
        }
        // Stays true until setCanShowPermissionRequestDialog(false) is called.
        return getBoolean(canShowPermissionRequestDialog, false);
    }

    public int getPermissionRequestLastDate() {
        return getInt(canShowPermissionRequestLastDate, 0);
    }

    public void setPermissionRequestLastDate(int value) {
        putInt(canShowPermissionRequestLastDate, value);
    }

    public int getPermissionRequestDateShown() {
        return getInt(canShowPermissionRequestDateShown, 0);
    }

    public void setPermissionRequestDateShown(int value) {
        putInt(canShowPermissionRequestDateShown, value);
    }

    public void setCanShowPermissionRequestDialog(boolean value) {
        putBoolean(canShowPermissionRequestDialog, value);
    }

    /**
     * Zeroing the roaming amount means the next positive amount counts as an increase in
     * shouldShowRoamingTip.
     */
    public void resetBillTooltips() {
        putInt(billResendTip, 0);
        setRoamingAmountDouble(0);
        setReferralCodeEditAvailable(false);
    }

    public boolean isUnlimitedDataEnabled() {
        return getBoolean(isUnlimitedData);
    }

    public boolean shouldShowBoostCirclesZeroTip() {
        int launches = getInt(launchCount);
        boolean canShowTooltip = !getBoolean(tooltipBoostCirclesZero);
        // True only on the first counted launch, while the tip is not marked shown.
        return launches == 1 && canShowTooltip;
    }

    /**
     * Each non-telco onboarding item shows until its mark method runs, with no launch or date
     * condition.
     */
    public boolean shouldShowNontelcoOnboardingDashboard() {
        return !getBoolean(nontelcoOnboardingDashboard);
    }

    public void markNontelcoOnboardingDashboardShown() {
        putBoolean(nontelcoOnboardingDashboard, true);
    }

    public boolean shouldShowNontelcoOnboardingDiscover() {
        return !getBoolean(nontelcoOnboardingDiscover);
    }

    public void markNontelcoOnboardingDiscoverShown() {
        putBoolean(nontelcoOnboardingDiscover, true);
    }

    public boolean shouldShowNontelcoDiscoverFilterBadge() {
        return !getBoolean(nontelcoDiscoverFilterBadge);
    }

    public void markNontelcoDiscoverFilterBadgeShown() {
        putBoolean(nontelcoDiscoverFilterBadge, true);
    }
}
