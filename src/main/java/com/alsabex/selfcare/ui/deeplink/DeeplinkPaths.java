/*
 * Holds the fixed lookup from a deep link's last path segment to the navigation path stored in
 * DeeplinkData.path. Keys use hyphens and values use slashes, e.g. "settings-rates" becomes
 * "settings/rates". DeeplinkNavigator2.open does the lookup, and a missing key yields null, which
 * open turns into an empty path.
 */
package com.alsabex.selfcare.ui.deeplink;

import java.util.HashMap;
import java.util.Map;

public final class DeeplinkPaths {

    /**
     * Filled once by the static initializer. Lookups are case-sensitive, so "help-faq" has an
     * entry but "Help-FAQ" does not.
     */
    public static final Map<String, String> pathMap = new HashMap<>();
    
    static {
        pathMap.put("dashboard", "dashboard");
        pathMap.put("notifications", "notifications");
        pathMap.put("customize", "customize");
        pathMap.put("customize-base", "customize/base");
        pathMap.put("customize-plus", "customize/plus");
        pathMap.put("bills", "bills");
        pathMap.put("help", "help");
        pathMap.put("help-livechat", "help/livechat");
        // The value keeps the capitals "FAQ" even though the key is lower case.
        pathMap.put("help-faq", "help/FAQ");
        pathMap.put("help-email", "help/email");
        pathMap.put("help-diagnostics", "help/diagnostics");
        pathMap.put("help-data-issue-reporting", "help/dataissuereporting");
        pathMap.put("bonus", "bonus");
        pathMap.put("leaderboard", "leaderboard");
        pathMap.put("settings", "settings");
        pathMap.put("settings-rates", "settings/rates");
        pathMap.put("settings-roamingalerts", "settings/roamingalerts");
        pathMap.put("settings-portin", "settings/portin");
        pathMap.put("settings-updatepersonal", "settings/updatepersonal");
        pathMap.put("settings-updatebillingaddress", "settings/updatebillingaddress");
        pathMap.put("settings-updatecreditcard", "settings/updatecreditcard");
        pathMap.put("settings-securityoptions", "settings/securityoptions");
        pathMap.put("settings-apptour", "settings/apptour");
        pathMap.put("bonus-promocode-use", "bonus/promocode/use");
        pathMap.put("promo", "promo");
        pathMap.put("circlesswitch-upgrade", "circlesswitch/upgrade");
        pathMap.put("payment-boost-status", "payment/boost/status");
        pathMap.put("event-discover", "event/discover");
        pathMap.put("event-liked", "event/liked");
        pathMap.put("article", "article");
        pathMap.put("event-categories", "event/categories");
    };

}
