/*
 * Holds security settings in the "security_details" store and exposes each one as a toggle that a
 * menu row can drive. Every toggle reads and writes its own local boolean key and, unless built
 * with notifyServer false, reports the change to the account controller under a server key. The
 * date-of-birth and passcode toggles share one server key and turn their value into a verification
 * type name. An identity flag and two identity letters sit beside the toggles as plain key reads
 * and writes.
 */
package com.alsabex.selfcare.data.prefs;

import android.content.Context;

import com.alsabex.database.common.prefs.LocalPreferences;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.ui.adapter.menu.MenuItem2;

public final class SecurityDetails extends LocalPreferences {

    private static String dateOfBirth = "date_of_birth";
    private static String passcode = "passcode";
    private static String touchId = "touch_id";
    private static String emailUpdate = "email_update";
    private static String addressUpdate = "address_update";
    private static String creditCard = "credit_card";
    private static String boostPurchase = "boost_purchase";
    private static String planUpdate = "plan_update";
    private static String plusUpdate = "plus_update";
    private static String identityInfo = "identity_info";
    private static String identityFirstLetter = "identity_first_letter";
    private static String identityLastLetter = "identity_last_letter";

    public final SecurityToggle dateOfBirthToggle = new SecurityToggle(dateOfBirth, "security_verification_type", true);
    public final SecurityToggle passcodeToggle = new SecurityToggle(passcode, "security_verification_type", false);
    /**
     * Touch ID is the one toggle built with notifyServer false, so its changes stay local.
     */
    public final SecurityToggle touchIdToggle = new SecurityToggle(touchId, "security_verification_type", false, false);
    public final SecurityToggle emailUpdateToggle = new SecurityToggle(emailUpdate, "security_email_update_enabled", true);
    public final SecurityToggle addressUpdateToggle = new SecurityToggle(addressUpdate, "security_address_update_enabled", true);
    public final SecurityToggle creditCardToggle = new SecurityToggle(creditCard, "security_credit_card_enabled", false);
    public final SecurityToggle boostPurchaseToggle = new SecurityToggle(boostPurchase, "security_boost_enabled", false);
    public final SecurityToggle planUpdateToggle = new SecurityToggle(planUpdate, "security_plan_enabled", false);

    public SecurityDetails(Context context) {
        super(context, "security_details");
    }

    public final void setIdentityInfo(boolean value) {
        putBoolean(identityInfo, value);
    }

    public final boolean isIdentityInfo() {
        return getBoolean(identityInfo);
    }

    public final String getIdentityFirstLetter() {
        return getString(identityFirstLetter);
    }

    public final void setIdentityFirstLetter(String value) {
        putString(identityFirstLetter, value);
    }

    public final String getIdentityLastLetter() {
        return getString(identityLastLetter);
    }

    public final void setIdentityLastLetter(String value) {
        putString(identityLastLetter, value);
    }

    /**
     * Inner, non-static class, so each toggle reads and writes through the enclosing
     * SecurityDetails instance.
     */
    public final class SecurityToggle implements MenuItem2.ToggleListener {

        private final String key;
        private final String prefKey;
        private final boolean defaultValue;
        private final boolean notifyServer;

        public SecurityToggle(String key, String prefKey, boolean defaultValue) {
            this(key, prefKey, defaultValue, true);
        }

        public SecurityToggle(String key, String prefKey, boolean defaultValue, boolean notifyServer) {
            this.key = key;
            this.prefKey = prefKey; // The key to notify on server
            this.defaultValue = defaultValue;
            this.notifyServer = notifyServer;
        }

        @Override
        public boolean isEnabled() {
            // Returns false for every toggle, whatever its stored value.
            return false;
        }

        @Override
        public boolean isChecked() {
            // Falls back to defaultValue until the key has been written, for example true for date
            // of birth and false for passcode.
            return SecurityDetails.this.getBoolean(key, defaultValue);
        }

        @Override
        public void setChecked(boolean value) {
            SecurityDetails.this.putBoolean(key, value);
            if (notifyServer) {
                Object serverValue = value;
                // Both verification toggles send the chosen method: date of birth on gives "dob"
                // and off gives "passcode"; passcode on gives "passcode" and off gives "dob". Each
                // writes only its own local key, so keeping the pair opposite is left to the
                // caller.
                if (prefKey.equals("security_verification_type")) {
                    if (key.equals(dateOfBirth)) {
                        serverValue = value ? "dob" : "passcode";
                    } else {
                        serverValue = value ? "passcode" : "dob";
                    }
                }
                AmApplication.getControllerService().getControllers().getAccountController().trackPair(prefKey, serverValue);
            }
        }

        /**
         * Writes the local value only, with no server report.
         */
        public void setEnabledQuietly(boolean enabled) {
            SecurityDetails.this.putBoolean(key, enabled);
        }
    }
}
