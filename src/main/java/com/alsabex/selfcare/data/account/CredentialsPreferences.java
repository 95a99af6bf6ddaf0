/*
 * Keeps the signed-in account's credentials and registration state in the "credentials" preference
 * file, reading and writing named keys through the LocalPreferences base. A lazily created shared
 * instance serves most callers. The public constructor lets code such as logout open a separate
 * handle on the same file. The normalized phone number is a stored copy built from the country
 * code and local number, refreshed only when normalizePhoneNumber runs; the formatted number is
 * rebuilt on every call. toString also checks the stored push registration against the installed
 * version code.
 */
package com.alsabex.selfcare.data.account;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alsabex.api.util.Logger;
import com.alsabex.database.common.prefs.LocalPreferences;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.config.ServerConfig;

public final class CredentialsPreferences extends LocalPreferences {

    /**
     * Read once at class load from the server configuration; it gates only the warnings written by
     * toString.
     */
    private static final boolean loggingEnabled = ServerConfig.loggingEnabled;
    private static CredentialsPreferences instance;

    public CredentialsPreferences(Context context){
        super(context, "credentials");
    }

    /**
     * Created on the first call with the application context; every later call returns that same
     * object.
     */
    public static CredentialsPreferences getInstance(){
        if(instance == null){
            instance = new CredentialsPreferences(AmApplication.getAppContext());
        }
        return instance;
    }

    public String getCountryCode(){
        return getString("country_code");
    }

    public String getCountryIso(){
        return getString("country_iso");
    }

    public String getPhoneNumber(){
        return getString("phone_number");
    }

    /**
     * Concatenates with no separator, e.g. country code 65 and number 91234567 store
     * "+6591234567". Call it again after either part changes, because getNormalizedPhoneNumber
     * reads only the stored copy.
     */
    public void normalizePhoneNumber(){
        putString("normalized_phone_number", "+" + getString("country_code") + getString("phone_number"));
    }

    public String getNormalizedPhoneNumber(){
        return getString("normalized_phone_number");
    }

    /**
     * Built fresh on each call with a space between the parts, e.g. "+65 91234567"; nothing is
     * stored.
     */
    public String getFormattedPhoneNumber() {
        return "+" + getString("country_code") + " " + getString("phone_number");
    }

    public String getRegistrationHash(){
        return getString("registration_hash");
    }

    public String getUserKey() {
        return getString("user_key");
    }

    public String getPass(){
        return getString("pass");
    }

    public void setSessionKey(String sessionKey){
        putString("session_key", sessionKey, true);
    }

    public String getSessionKey(){
        return getString("session_key");
    }

    public boolean isRegistered(){
        return getBoolean("registered");
    }

    public void setFirstRegister(boolean firstTime){
        putBoolean("first_register", firstTime);
    }

    public boolean isFirstRegister() {
        return getBoolean("first_register");
    }

    public String getRegistrationPinCallerPrefix(){
        return getString("registration_pin_caller_prefix");
    }

    /**
     * Reads versionCode of the running package from PackageManager and rethrows the checked
     * NameNotFoundException unchecked, so callers need no handler.
     */
    public int getAppVersionCode(){
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException exception) {
            throw new RuntimeException("Could not get package name: " + exception);
        }
    }

    public String getLoginCachedNumber() {
        return getString("login_cached_number");
    }

    public void setUserType(String type){
        putString("user_type", type);
    }

    public String getUserType() {
        return getString("user_type");
    }

    /**
     * Matches case-insensitively; a null or empty user type yields false instead of throwing.
     */
    public boolean isNonCircles() {
        String userType = getString("user_type");
        return !TextUtils.isEmpty(userType) && userType.equalsIgnoreCase("NonCircles");
    }

    public boolean isCirclesZero() {
        String userType = getString("user_type");
        return !TextUtils.isEmpty(userType) && userType.equalsIgnoreCase("CirclesZero");
    }

    @Override
    public String toString() {
        // This value is only reported, never written back; it is blanked below when missing or
        // outdated.
        String gcmRegId = getString("gcm_reg_id");
        // This calls isEmpty directly, so it relies on getString returning a non-null value.
        if(gcmRegId.isEmpty()){
            if(loggingEnabled){
                Logger.warn("CredentialsPreferences", "Registration not found.");
            }
            gcmRegId = "";
        }else if(getInt("app_version") != getAppVersionCode()){
            if (loggingEnabled) {
                Logger.warn("CredentialsPreferences", "App version changed.");
            }
            gcmRegId = "";
        }

        return "CredentialsPreferences{" +
                "getCountryCode=" + getString("country_code") +
                ", getCountryIso=" + getString("country_iso") +
                ", getNormalizedPhoneNumber=" + getString("normalized_phone_number") +
                ", getRegistrationHash=" + getString("registration_hash") +
                ", getUserKey=" + getString("user_key") +
                ", getPass=" + getString("pass") +
                ", getSessionKey=" + getString("session_key") +
                ", isRegistered=" + getBoolean("registered") +
                ", getPinCallerPrefix=" + getString("registration_pin_caller_prefix") +
                ", getGcmRegId=" + gcmRegId +
                ", getHaptikGcmRegId=" + getString("gcm_reg_id_haptik") +
                ", getAppVersion=" + getAppVersionCode() +
                ", getRegisterAppVersion=" + getInt("app_version") +
                ", isFirstRegister=" + getBoolean("first_register") +
                ", getUserType=" + getString("user_type") +
                '}';
    }
}
