/*
 * Caches server-driven options in the "server_settings" file: support channel visibility, customer
 * service hours, social sharing images, the roaming add-on id, the live chat timeout and the API
 * subdomain. It implements SettingsView.SettingsState so the settings presenter reads these values
 * through that interface. The network check is the exception, as it asks the device's
 * TelephonyManager each time instead of reading the file. A lazily created shared instance serves
 * callers, while logout resets a separate handle on the same file.
 */
package com.alsabex.selfcare.data.settings;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alsabex.database.common.prefs.LocalPreferences;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.internal.presenter.SettingsView;

/**
 * Preferences in the "server_settings" file; the display toggles default to shown except WhatsApp,
 * which defaults to hidden.
 */
public final class ServerSettings extends LocalPreferences implements SettingsView.SettingsState {

    private static String subdomainKey = "setting_server_subdomain";
    /**
     * Public so other code can write the timeout under the same key that getHelpLiveChatTimeout
     * reads.
     */
    public static String liveChatTimeoutKey = "help_live_chat_timeout";
    private static ServerSettings instance;

    public ServerSettings(Context context){
        super(context, "server_settings");
    }

    public static ServerSettings getInstance(){
        if(instance == null){
            instance = new ServerSettings(AmApplication.getAppContext());
        }
        return instance;
    }

    @Override
    public boolean isEmailShown(){
        return getBoolean("setting_email_shown", true);
    }

    @Override
    public boolean isChatShown(){
        return getBoolean("setting_chat_shown", true);
    }

    @Override
    public boolean isFaqShown(){
        return getBoolean("setting_faq_shown", true);
    }

    @Override
    public boolean isWhatsappShown(){
        return getBoolean("setting_whatsapp_shown");
    }

    /**
     * Flags a change only when a different URL replaces an existing non-empty one; the first URL
     * does not set the flag, and this method never clears it.
     */
    public void setSocialImageUrl(String url){
        String existingUrl = getString("setting_social_image_url");
        if(!TextUtils.isEmpty(existingUrl) && !existingUrl.equals(url)){
            putBoolean("setting_social_image_changed", true);
        }
        putString("setting_social_image_url", url);
    }

    public String getSocialImageUrl(){
        return getString("setting_social_image_url");
    }

    public String getSocialReferralImageUrl() {
        return getString("setting_social_referral_image_url");
    }

    public String getSocialImageFilePath(){
        return getString("setting_social_image_file_path");
    }

    public boolean isUsageShowingSeconds() {
        return getBoolean("usage_show_seconds");
    }

    @Override
    public String getCustomerServiceStartTime() {
        return getString("customer_service_start_time");
    }

    @Override
    public String getCustomerServiceEndTime() {
        return getString("customer_service_end_time");
    }

    @Override
    public String getCustomerServiceStartTimeWeekend() {
        return getString("customer_service_start_time_weekend");
    }

    @Override
    public String getCustomerServiceEndTimeWeekend() {
        return getString("customer_service_end_time_weekend");
    }

    @Override
    public String getRoamingAddonId() {
        return getString("settings_roaming_addon_id");
    }

    public int getHelpLiveChatTimeout(){
        return getInt(liveChatTimeoutKey);
    }

    @Override
    public boolean isNetworkShown() {
        return getBoolean("setting_network_shown", true);
    }

    @Override
    public boolean isNetworkOperatorValid(){
        // Treats only an empty operator string as invalid, e.g. "" gives false, while a null
        // operator or any code such as "52501" gives true.
        TelephonyManager manager = (TelephonyManager) AmApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperator() == null || !manager.getNetworkOperator().equals("");
    }

    public String getLatestAppVersionAndroid() {
        return getString("settings_latest_app_version_android");
    }

    public boolean isLocationBasedServiceEnabled() {
        return getBoolean("settings_location_based_service_enable", false);
    }

    /**
     * Fixed display name, not read from the stored settings.
     */
    public static String getWhatsappName(){
        return "WhatsApp";
    }

    public String getSubdomain() {
        return getString(subdomainKey);
    }

    public void setSubdomain(String subdomain){
        putString(subdomainKey, subdomain);
    }
}
