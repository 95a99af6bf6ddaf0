/*
 * Stores notification state in the "notification_preference" store: an unread marker and a
 * pending-notifications list, each kept as a single string, the last notification id, and unread
 * counts and last-viewed values for bonus history and its referrals section. A shared instance is
 * built lazily from the application object, and the public constructor also allows separate
 * instances on other contexts. Each getter reads one key and each setter writes one, with no
 * checks or conversion.
 */
package com.alsabex.selfcare.data.prefs;

import android.content.Context;

import com.alsabex.database.common.prefs.LocalPreferences;
import com.alsabex.selfcare.AmApplication;

public final class NotificationPreferences extends LocalPreferences {

    /**
     * Public, and only read here; no setter in this class writes it.
     */
    public static String lastId = "last_id";
    private static String unreadKey = "unread";
    private static String titleKey = "title";
    private static String pendingKey = "pending";
    private static String subTitleKey = "sub_title";
    private static String descriptionKey = "description";
    private static String valueKey = "value";
    private static String unitKey = "unit";
    private static String typeKey = "type";
    private static String startDateKey = "start_date";
    private static String endDateKey = "end_date";
    private static String bonusHistoryLastViewedKey = "bonus_history_last_viewed";
    private static String bonusHistoryReferralsLastViewedKey = "bonus_history_referrals_last_viewed";
    private static String bonusHistoryReferralsUnreadCountKey = "bonus_history_referrals_unread_count";
    private static String bonusHistoryUnreadCountKey = "bonus_history_unread_count";
    private static String imagePreviewUrlKey = "image_preview_url";
    private static String imageUrlKey = "image_url";
    private static String pendingNotificationsKey = "pending_notifications";
    private static NotificationPreferences instance;

    /**
     * Built on first call from the application instance and reused afterwards.
     */
    public static NotificationPreferences getInstance() {
        if (instance == null) {
            instance = new NotificationPreferences(AmApplication.getInstance());
        }
        return instance;
    }

    /**
     * Last-viewed marks are longs and unread counts are ints, and each key is independent, so
     * updating a count leaves the matching last-viewed value untouched.
     */
    public final long getBonusHistoryLastViewed() {
        return getLong(bonusHistoryLastViewedKey);
    }

    public final void setBonusHistoryLastViewed(long bonusHistoryLastViewed) {
        putLong(bonusHistoryLastViewedKey, bonusHistoryLastViewed);
    }

    public final long getBonusHistoryReferralsLastViewed() {
        return getLong(bonusHistoryReferralsLastViewedKey);
    }

    public final void setBonusHistoryReferralsLastViewed(long bonusHistoryReferralsLastViewed) {
        putLong(bonusHistoryReferralsLastViewedKey, bonusHistoryReferralsLastViewed);
    }

    public final int getBonusHistoryReferralsUnreadCount() {
        return getInt(bonusHistoryReferralsUnreadCountKey);
    }

    public final void setBonusHistoryReferralsUnreadCount(int bonusHistoryReferralsUnreadCount) {
        putInt(bonusHistoryReferralsUnreadCountKey, bonusHistoryReferralsUnreadCount);
    }

    public final int getBonusHistoryUnreadCount() {
        return getInt(bonusHistoryUnreadCountKey);
    }

    public final void setBonusHistoryUnreadCount(int bonusHistoryUnreadCount) {
        putInt(bonusHistoryUnreadCountKey, bonusHistoryUnreadCount);
    }

    public NotificationPreferences(Context context) {
        super(context, "notification_preference");
    }

    public final String getUnread() {
        return getString(unreadKey);
    }

    public final void setUnread(String unread) {
        putString(unreadKey, unread);
    }

    public final String getLastId() {
        return getString(lastId);
    }

    /**
     * The pending list is one string, and this class neither splits nor joins its entries.
     */
    public final String getPendingNotifications() {
        return getString(pendingNotificationsKey);
    }

    public final void setPendingNotifications(String pendingNotifications) {
        putString(pendingNotificationsKey, pendingNotifications);
    }
}
