/*
 * Holds the user's profile, plan, banner and card details in the "user" preference file and
 * exposes typed getters and setters over its keys. Menu screens bind to the setting objects
 * declared here. ToggleSetting defers its write until the server confirms it, and IntSetting reads
 * and writes integers directly. cacheProfile copies selected fields from a server profile model
 * into the shared instance. The static logout tears the session down: it wipes the account, user
 * and settings stores, ends any active support chat, clears analytics and crash-report identity,
 * deletes the push instance id and cancels the retry alarm.
 */
package com.alsabex.selfcare.data.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.alsabex.api.model.account.CreditCardInfo;
import com.alsabex.api.model.account.CreditCardType;
import com.alsabex.api.model.account.UserProfileModel;
import com.alsabex.api.util.ModelParser;
import com.alsabex.database.common.prefs.BooleanPreference;
import com.alsabex.database.common.prefs.LocalPreferences;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.support.SupportManager;
import com.alsabex.selfcare.data.db.dao.NotificationDao;
import com.alsabex.selfcare.data.model.notification.NotificationEntity;
import com.alsabex.selfcare.data.prefs.DebugSettings;
import com.alsabex.selfcare.data.prefs.NotificationPreferences;
import com.alsabex.selfcare.data.prefs.RateUsDetails;
import com.alsabex.selfcare.data.prefs.SecurityDetails;
import com.alsabex.selfcare.data.prefs.SpecialEventDetails;
import com.alsabex.selfcare.data.prefs.SupportDetails;
import com.alsabex.selfcare.data.prefs.SyncFlagsPreferences;
import com.alsabex.selfcare.data.prefs.UserGuide;
import com.alsabex.selfcare.data.settings.ServerSettings;
import com.alsabex.selfcare.data.settings.SystemSettings;
import com.alsabex.selfcare.ui.activity.SplashAnimationActivity;
import com.alsabex.selfcare.ui.adapter.menu.MenuItem2;
import com.alsabex.selfcare.ui.app_widget.RetryAlarmHelper;
import com.alsabex.selfcare.ui.fragment.DashboardFragment;
import com.alsabex.selfcare.ui.support.SupportChatManager;
import com.alsabex.selfcare.util.CrashlyticsUserHelper;
import com.alsabex.selfcare.util.CreditCardUtils;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.TextFormatter;
import com.google.android.gms.iid.InstanceID;
import com.zopim.android.sdk.widget.ChatWidgetService;

import java.io.IOException;
import java.util.Date;

public final class UserPreferences extends LocalPreferences {

    private static UserPreferences instance;

    /**
     * Created on first use from the application instance; later calls return the same object.
     */
    public static UserPreferences getInstance(){
        if(instance == null){
            instance = new UserPreferences(AmApplication.getInstance());
        }
        return instance;
    }

    public UserPreferences(Context context){
        super(context, "user");
    }

    public String getFirstName() {
        return getString("first_name");
    }

    public void setFirstName(String firstName){
        putString("first_name", TextFormatter.formatName(firstName));
    }

    /**
     * Joins only the non-blank parts, e.g. "Ann" and "Lee" give "Ann Lee", a blank first name with
     * "Lee" gives "Lee", and two blank names give "".
     */
    public String getFullName(){
        String firstName = getString("first_name");
        String lastName = getString("last_name");
        String fullName = "";

        if(!GeneralUtils.isBlank(firstName)){
            fullName += firstName;

            if(!GeneralUtils.isBlank(lastName)){
                fullName += " " + lastName;
            }
        }else{
            if(!GeneralUtils.isBlank(lastName)){
                fullName += lastName;
            }
        }

        return fullName;
    }

    public String getLastName(){
        return getString("last_name");
    }

    public void setLastName(String lastName){
        putString("last_name", TextFormatter.formatName(lastName));
    }

    /**
     * Writes into the shared instance, not into a caller-supplied one. Sections missing from the
     * model leave their earlier stored values untouched.
     */
    public static void cacheProfile(UserProfileModel model){
        UserPreferences userPreferences = UserPreferences.getInstance();

        CreditCardInfo creditCard = model.mCreditCardInfo;
        if(creditCard != null){
            // cardType must be non-null here, because toString is called on it both in this call
            // and in the next line.
            CreditCardUtils.formatCreditCardNumber(creditCard.last4Digits, creditCard.cardType.toString());
            userPreferences.putString("credit_card_type", creditCard.cardType.toString());
            userPreferences.putString("bank_name", creditCard.bankName);
        }

        // The promo flag and icon URL are only replaced when the model carries boost rewards.
        if(model.mBoostRewards != null){
            userPreferences.putBoolean("promo_purchase_allowed", model.mBoostRewards.purchaseAllowed);
            userPreferences.putString("promo_purchase_image_url", model.mBoostRewards.buttonIconUrl);
        }
    }

    /**
     * Shows only the last four characters through a string resource, e.g. "4111 1111 1111 1234"
     * passes "1234" to the prefix template. Null, empty or shorter values come back unchanged.
     */
    public String getDisplayCreditCardNumber() {
        String creditCardNumber = getString("formatted_credit_card_number");
        if(!TextUtils.isEmpty(creditCardNumber)){
            int length = creditCardNumber.length();
            if(length >= 4){
                creditCardNumber = AmApplication.getAppContext().getString(R.string.profile_credit_card_prefix_short, creditCardNumber.substring(length - 4, length));
            }
        }

        return creditCardNumber;
    }

    public String getCreditCardNumber() {
        return getString("formatted_credit_card_number");
    }

    public void setFormattedCreditCardNumber(String cardNumber){
        putString("formatted_credit_card_number", cardNumber);
    }

    public String getCreditCardType(){
        return getString("credit_card_type");
    }

    public String getBankName(){
        return getString("bank_name");
    }

    public String getPromoPurchaseImageUrl() {
        return getString("promo_purchase_image_url");
    }

    public String getAvatarLocalPath(){
        return getString("avatar_local_path");
    }

    public String getAvatarExternalId(){
        return getString("avatar_external_id");
    }

    public boolean isPortIn() {
        return getBoolean("port_in");
    }

    public String getServiceInstanceNumber() {
        return getString("service_instance_number");
    }

    @Override
    public String toString() {
        return "CredentialsPreferences{" +
                "getFirstName=" + getString("first_name") +
                ", getLastName=" + getString("last_name") +
                ", getAvatarLocalPath=" + getString("avatar_local_path") +
                ", getAvatarExternalId=" + getString("avatar_external_id") +
                ", isNeedSyncAvatar=" + getBoolean("need_sync_avatar") +
                ", isNeedSyncDetails=" + getBoolean("need_sync_details") +
                ", status=" + getLong("user_status_flags") +
                '}';
    }

    public String getUserEmail() {
        return getString("user_email");
    }

    public final BooleanPreference boostDisplayAlwaysSetting = new BooleanPreference(this, "boost_display_always", true);
    public final BooleanPreference googleAnalyticsSetting = new BooleanPreference(this, "google_analytics_status", true);
    public final BooleanPreference locationBasedMarketingSetting = new BooleanPreference(this, "location_based_marketing_status_2", false);
    public final BooleanPreference roamingInfoSetting = new BooleanPreference(this, "roaming_info_status", true);
    /**
     * The same string serves as the stored key and the key sent to the server, so the confirmed
     * value lands where isChecked reads it.
     */
    public final ToggleSetting autoboostLimitSetting = new ToggleSetting("autoboost_limit", "autoboost_limit");

    public ToggleSetting getAutoboostLimit() {
        return autoboostLimitSetting;
    }

    public BooleanPreference getLocationBasedMarketingStatus() {
        return locationBasedMarketingSetting;
    }

    /**
     * Binds a menu toggle to an integer preference. With caching on, which the constructor always
     * selects, a change is first sent out through putCachedValue. It is written locally only when
     * storeValue runs, and saving marks the gap between those two calls.
     */
    public final class ToggleSetting implements MenuItem2.ToggleListener {
        private final String key;
        private final String cacheKey;
        private final boolean defaultValue;
        private final boolean persistToCache;
        public boolean saving;

        public ToggleSetting(String key, String cacheKey) {
            this.key = key;
            this.cacheKey = cacheKey;
            this.defaultValue = true;
            this.persistToCache = true;
        }

        // Stored as -1 for on and 0 for off; any other value falls back to the default
        @Override
        public boolean isChecked() {
            // A missing key reads as 0, so a toggle that was never stored shows as off, not as the
            // default.
            int value = getInt(key, 0);
            if (value == -1) {
                return true;
            } else if (value == 0) {
                return false;
            } else {
                return defaultValue;
            }
        }

        @Override
        public boolean isEnabled() {
            // Returns true only while a change is waiting for storeValue, i.e. between setChecked
            // and the confirmed write.
            return saving;
        }

        @Override
        public void setChecked(boolean checked) {
            // Example: checking the toggle sends -1 under the cache key and sets saving; isChecked
            // keeps the old stored value until storeValue(-1) writes it.
            int value = checked ? -1 : 0;
            if (persistToCache) {
                saving = true;
                putCachedValue(cacheKey, value);
            } else {
                storeValue(value);
            }
        }

        /**
         * Writes the confirmed value under the local key and clears saving, which ends the pending
         * state started by setChecked.
         */
        public void storeValue(Integer value) {
            putInt(key, value);
            if (persistToCache) {
                saving = false;
            }
        }

    }

    public final IntSetting roamingCapNotificationSetting = new IntSetting("roaming_cap_notification_amount", "roaming_cap_notification_amount");
    public final IntSetting roamingCapSetSetting = new IntSetting("roaming_cap_set_amount", "roaming_cap_set_amount");

    /**
     * Backs a menu value row with an integer preference; label is kept for callers and is not used
     * in the lookups here.
     */
    public final class IntSetting implements MenuItem2.ValueProvider {

        private final String key;
        private final int defaultValue;
        public final String label;

        public IntSetting(String key, String label) {
            this.key = key;
            this.label = label;
            this.defaultValue = 0;
        }

        @Override
        public int getValueId() {
            // Returns 0 when nothing has been stored under the key.
            return getInt(key, defaultValue);
        }

        public void setValue(int value) {
            putInt(key, value);
        }
    }

    public String getPlanName() {
        return getString("plan_name");
    }

    public String getPlanNameType() {
        return getString("plan_name_type");
    }

    public Date getPlanTerminationDate() {
        String planTerminationDateRaw = getString("plan_termination_date");
        return ModelParser.parseDate(planTerminationDateRaw, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    }

    public void setPlanTerminationDate(Date date) {
        // A null date is stored as an empty string; other dates use the same pattern that
        // getPlanTerminationDate parses, so a round trip keeps the format.
        putString("plan_termination_date", date != null ? ModelParser.formatDate(date, true, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") : "");
    }

    public boolean isCirclesSwitchUser() {
        return getBoolean("is_circles_switch_user", false);
    }

    public void setCirclesSwitchUserType(String userType) {
        // userType must be non-null or this throws; "circlesswitch" in any letter case sets the
        // flag to true, and any other text stores false.
        putBoolean("is_circles_switch_user", userType.equalsIgnoreCase("CirclesSwitch"));
    }

    /**
     * Both conditions must hold: the flag set and a positive stored limit, e.g. flag true with
     * limit 0 gives false. The limit is not compared with the current time here.
     */
    public boolean isUpgradeBannerAvailable() {
        boolean isUpgradeBannerAvailable = getBoolean("is_upgrade_banner_available", false);
        long timeLimitSet = getLongValue("upgrade_banner_available_until_ms");
        boolean isWithinValidTime = timeLimitSet > 0;
        return isUpgradeBannerAvailable && isWithinValidTime;
    }

    public long getUpgradeBannerAvailableUntilMs() {
        return getLongValue("upgrade_banner_available_until_ms");
    }

    public void setUpgradeBannerAvailableUntilMs(long timeMs) {
        putLong("upgrade_banner_available_until_ms", timeMs);
    }

    public boolean isPortinBannerAvailable() {
        return getBoolean("is_portin_banner_available", false);
    }

    public String getPortinStatus() {
        return getString("portin_status");
    }

    public boolean isFacebookLinked() {
        return getBoolean("is_facebook_linked", false);
    }

    public void setFacebookLinked() {
        putBoolean("is_facebook_linked", true);
    }

    public String getCirclesZeroDetails() {
        return getString("circles_zero_details");
    }

    public void setCirclesZeroDetails(String circlesZeroDetailsJson) {
        putString("circles_zero_details", circlesZeroDetailsJson);
    }

    /**
     * True only for a non-empty type that is not NONE, compared case-insensitively; an empty type
     * or "none" means no card.
     */
    public boolean hasCreditCard() {
        String creditCard = getString("credit_card_type");
        boolean hasCreditCard = !TextUtils.isEmpty(creditCard) && !creditCard.equalsIgnoreCase(CreditCardType.NONE.toString());
        return hasCreditCard;
    }

    public boolean isPlanUpgraded() {
        return getBoolean("is_plan_upgraded", false);
    }

    public void setPlanUpgraded() {
        putBoolean("is_plan_upgraded", true);
    }

    /**
     * Static so it can run without a bound instance. Each store is reset through a fresh handle on
     * its preference file; only the cached login number survives.
     */
    public static void logout(){
        // Tracked first, while analytics still holds the user's data, which clearUserData removes
        // further down.
        AmApplication.getControllerService().getControllers().getAnalytics().trackEvent("settingsLogout", "Settings", "Logout", "", 0);

        Context context = AmApplication.getInstance();

        // The cached login number is kept across the credentials wipe
        CredentialsPreferences credentialsPreferences = new CredentialsPreferences(context);
        // Read before the reset below, which would otherwise erase it; it is then restored through
        // the shared instance.
        String rememberedNumber = CredentialsPreferences.getInstance().getLoginCachedNumber();
        credentialsPreferences.reset();
        CredentialsPreferences.getInstance().putString("login_cached_number", rememberedNumber);

        new UserPreferences(context).reset();
        new SystemSettings(context).reset();
        new SupportDetails(context).reset();
        NotificationDao notificationDao = new NotificationDao(NotificationEntity.MAPPER);
        notificationDao.count();

        new NotificationPreferences(context).reset();
        new RateUsDetails(context).reset();
        new UserGuide(context).resetBillTooltips();
        DebugSettings.getInstance().reset();
        new SecurityDetails(context).reset();
        new ServerSettings(context).reset();
        new SpecialEventDetails(AmApplication.getAppContext()).reset();
        // A static flag that asks the dashboard to clear its tooltips; it is not a preference, so
        // it lasts only while the process runs.
        DashboardFragment.clearToolTips = true;

        SupportChatManager supportChatManager = SupportChatManager.getInstance();
        // Ends a live chat before dropping the reference, then stops the chat widget service and
        // closes the session, so no widget outlives the logout.
        if (supportChatManager.isChatActive()) {
            if (supportChatManager.chat != null && !supportChatManager.chat.hasEnded()) {
                supportChatManager.chat.endChat();
            }
            supportChatManager.chat = null;
            Context appContext = AmApplication.getAppContext();
            appContext.stopService(new Intent(appContext, ChatWidgetService.class));
            supportChatManager.endSession();
        }

        new SyncFlagsPreferences(context).reset();
        // Runs after the stores are reset, so crash reports pick up the cleared identity.
        CrashlyticsUserHelper.updateCrashlyticsUser(AmApplication.getAppContext());
        SupportManager.deleteSavedMessagesOnLogout();
        AmApplication.getControllerService().getControllers().getAnalytics().clearUserData();

        // Broadcasts the retry action so that listeners for it can react to the logout.
        Intent onLogoutIntent = new Intent("com.alsabex.discover.intent.action.RETRY");
        AmApplication.getAppContext().sendBroadcast(onLogoutIntent);

        // A failed deletion is only printed; logout continues, and the alarm below is still
        // cancelled.
        try {
            InstanceID.getInstance(AmApplication.getAppContext()).deleteInstanceID();
        } catch (IOException e) {
            e.printStackTrace();
        }

        RetryAlarmHelper.cancelRetryAlarm(AmApplication.getAppContext());
    }

    /**
     * Starts the splash screen, then finishes this activity and all activities below it in the
     * same task with the same affinity, so Back cannot return to the signed-in screens.
     */
    public static void restartToSplash(Activity activity) {
        activity.startActivity(new Intent(activity, SplashAnimationActivity.class));
        ActivityCompat.finishAffinity(activity);
    }

    public String getGameBannerImageUrl() {
        return getString("game_banner_image_url");
    }

    /**
     * Marks a change only when a non-empty URL was already stored and differs. A first set, or
     * setting the same URL again, leaves the flag unchanged, and only clearGameBannerImageChanged
     * resets it.
     */
    public void setGameBannerImageUrl(String imageUrl) {
        String existingUrl = getString("game_banner_image_url");
        if (!TextUtils.isEmpty(existingUrl) && !existingUrl.equals(imageUrl)) {
            putBoolean("game_banner_image_url_changed", true);
        }
        putString("game_banner_image_url", imageUrl);
    }

    public boolean isGameBannerImageChanged() {
        return getBoolean("game_banner_image_url_changed");
    }

    public void clearGameBannerImageChanged() {
        putBoolean("game_banner_image_url_changed", false);
    }

    /**
     * The value is sent to the server as a setting, not written to these preferences; ToggleSetting
     * relies on this for its deferred save, stored once the server confirms it.
     */
    public static void putCachedValue(String cacheKey, Object value) {
        AmApplication.getControllerService().getControllers().getAccountController().trackPair(cacheKey, value);
    }
}
