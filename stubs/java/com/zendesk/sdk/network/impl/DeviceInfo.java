/*
 * Stand-in for the Zendesk Support SDK v1 (com.zendesk:sdk), a help-desk service that Maven Central
 * does not serve. It reads help-centre articles, article searches and the requester's tickets from
 * the replacement help desk (helpdesk.example, whose help centre the app's FAQ screens read too)
 * and sends support requests there.
 */
package com.zendesk.sdk.network.impl;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.zendesk.util.FileUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Facts about this device for support requests.
 */
public final class DeviceInfo {

    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * Keys: device_os (release), device_api (SDK level), device_model, device_name,
     * device_manufacturer, and memory_used (total minus available memory, e.g. "1.2 GB").
     */
    public Map<String, String> getDeviceInfoAsMapForMetaData() {
        Map<String, String> info = new HashMap<>();
        info.put("device_os", Build.VERSION.RELEASE);
        info.put("device_api", String.valueOf(Build.VERSION.SDK_INT));
        info.put("device_model", Build.MODEL);
        info.put("device_name", Build.DEVICE);
        info.put("device_manufacturer", Build.MANUFACTURER);
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memory);
            info.put("memory_used", FileUtils.humanReadableFileSize(memory.totalMem - memory.availMem));
        }
        return info;
    }
}
