/*
 * Builds a device identifier once, stores it in shared preferences, and returns the stored value
 * on each later call. The first value comes from the telephony device id and the secure ANDROID_ID
 * combined into a UUID, or from a random UUID when both are empty, with the phone number appended.
 */
package com.alsabex.api.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceIdentifier {

    private static final String TAG = DeviceIdentifier.class.getSimpleName();

    public static String getSimSerialNumber2(Context context) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimSerialNumber();
    }

    public static String getDeviceUuid(Context context , String phoneNumber){
        if(context == null){
            return null;
        }

        String preferencesName ="permanent_device_uuid_preference";

        SharedPreferences prefs = context.getSharedPreferences(preferencesName,0);

        // A stored value skips everything below, so later calls ignore a different phoneNumber.
        String permanentDeviceUuid = prefs.getString("device_uuid","");
        if (TextUtils.isEmpty(permanentDeviceUuid)){
            String device_id = "";
            String android_id = "";

            // IMEI
            if(context != null){
                TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                device_id += tm.getDeviceId();

                // alternative Android Settings Secure id
                android_id += Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
                if(TextUtils.isEmpty(device_id) && TextUtils.isEmpty(android_id)){
                    permanentDeviceUuid = UUID.randomUUID().toString()+phoneNumber;
                }
                else{
                    // Most significant bits hold the ANDROID_ID hash sign-extended to 64 bits;
                    // least significant bits hold the device id hash in their upper 32 bits, with
                    // the lower 32 bits zero.
                    UUID deviceUuid = new UUID(android_id.hashCode(), ((long)device_id.hashCode() << 32));
                    permanentDeviceUuid = deviceUuid.toString()+phoneNumber;
                }
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("device_uuid", permanentDeviceUuid);
            editor.commit();
        }

        return permanentDeviceUuid;
    }
}
