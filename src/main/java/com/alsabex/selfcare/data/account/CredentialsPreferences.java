package com.alsabex.selfcare.data.account;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alsabex.api.util.Logger;
import com.alsabex.database.common.prefs.LocalPreferences;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.config.ServerConfig;

/**
 * Preferences in the "credentials" file; logout clears it but keeps the cached login number.
 */
public final class CredentialsPreferences extends LocalPreferences {

    private static final boolean loggingEnabled = ServerConfig.loggingEnabled;
    private static CredentialsPreferences instance;

    public CredentialsPreferences(Context context){
        super(context, "credentials");
    }

    public static CredentialsPreferences getInstance(){
        if(instance == null){
            instance = new CredentialsPreferences(AmApplication.getAppContext());
        }
        return instance;
    }

    public String getCountryCode(){
        return getString2("country_code");
    }

    public String getCountryIso(){
        return getString2("country_iso");
    }

    public String getPhoneNumber(){
        return getString2("phone_number");
    }

    /**
     * Builds "+" + country code + number with no separator, for example code "65" and number
     * "81234567" give "+6581234567"; it must be called again after either part changes.
     */
    public void normalizePhoneNumber(){
        putString("normalized_phone_number", "+" + getString2("country_code") + getString2("phone_number"));
    }

    public String getNormalizedPhoneNumber(){
        return getString2("normalized_phone_number");
    }

    /**
     * Same parts as the normalized number but with a space, for example "+65 81234567", and
     * computed on each call rather than stored.
     */
    public String getFormattedPhoneNumber() {
        return "+" + getString2("country_code") + " " + getString2("phone_number");
    }

    public String getRegistrationHash(){
        return getString2("registration_hash");
    }

    public String getUserKey() {
        return getString2("user_key");
    }

    public String getPass(){
        return getString2("pass");
    }

    public void setSessionKey(String sessionKey){
        // Unlike the other writes this passes a third argument to putString.
        putString("session_key", sessionKey, true);
    }

    public String getSessionKey(){
        return getString2("session_key");
    }

    public boolean isRegistered(){
        return getBoolean3("registered");
    }

    public void setFirstRegister(boolean firstTime){
        putBoolean("first_register", firstTime);
    }

    public boolean isFirstRegister() {
        return getBoolean3("first_register");
    }

    public String getRegistrationPinCallerPrefix(){
        return getString2("registration_pin_caller_prefix");
    }

    /**
     * A missing own package is turned into an unchecked exception, so callers, including toString,
     * get no checked error to handle.
     */
    public int getAppVersionCode(){
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException exception) {
            throw new RuntimeException("Could not get package name: " + exception);
        }
    }

    public String getLoginCachedNumber() {
        return getString2("login_cached_number");
    }

    public void setUserType(String type){
        putString("user_type", type);
    }

    public String getUserType() {
        return getString2("user_type");
    }

    /**
     * Matching ignores case, so "noncircles" also counts; an empty or missing type is false.
     */
    public boolean isNonCircles() {
        String userType = getString2("user_type");
        return !TextUtils.isEmpty(userType) && userType.equalsIgnoreCase("NonCircles");
    }

    public boolean isCirclesZero() {
        String userType = getString2("user_type");
        return !TextUtils.isEmpty(userType) && userType.equalsIgnoreCase("CirclesZero");
    }

    @Override
    public String toString() {
        // The registration id is shown as empty when none is stored or when the stored app version
        // differs from the installed version code.
        String gcmRegId = getString2("gcm_reg_id");
        // This calls isEmpty directly, so it relies on getString2 returning a non-null value.
        if(gcmRegId.isEmpty()){
            if(loggingEnabled){
                Logger.warn("CredentialsPreferences", "Registration not found.");
            }
            gcmRegId = "";
        }else if(getInt2("app_version") != getAppVersionCode()){
            if (loggingEnabled) {
                Logger.warn("CredentialsPreferences", "App version changed.");
            }
            gcmRegId = "";
        }

        return "CredentialsPreferences{" +
                "getCountryCode=" + getString2("country_code") +
                ", getCountryIso=" + getString2("country_iso") +
                ", getNormalizedPhoneNumber=" + getString2("normalized_phone_number") +
                ", getRegistrationHash=" + getString2("registration_hash") +
                ", getUserKey=" + getString2("user_key") +
                ", getPass=" + getString2("pass") +
                ", getSessionKey=" + getString2("session_key") +
                ", isRegistered=" + getBoolean3("registered") +
                ", getPinCallerPrefix=" + getString2("registration_pin_caller_prefix") +
                ", getGcmRegId=" + gcmRegId +
                ", getHaptikGcmRegId=" + getString2("gcm_reg_id_haptik") +
                ", getAppVersion=" + getAppVersionCode() +
                ", getRegisterAppVersion=" + getInt2("app_version") +
                ", isFirstRegister=" + getBoolean3("first_register") +
                ", getUserType=" + getString2("user_type") +
                '}';
    }
}
