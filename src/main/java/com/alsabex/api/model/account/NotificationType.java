/*
 * Notification kinds as lowercase enum constants for plan, data, plus, boost, roaming, payment,
 * port-in and promotion events, plus plain text; valueOf needs the exact spelling.
 */
package com.alsabex.api.model.account;

public enum NotificationType {
    plan_changed,
    data_warning,
    bonus_data,
    plus_added,
    plus_removed,
    boost_added,
    plan_data_changed,
    plan_sms_changed,
    plan_calls_changed,
    auto_payment,
    roam_warning,
    personal_info_updated,
    cap_roaming_data,
    text,
    port_in_success,
    port_in_failure,
    port_in_status,
    plus_free_expire,
    plus_free_added,
    promotion
}
